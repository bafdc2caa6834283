/*
 * Holds one string value and a flag for whether it was loaded.
 */
package tw.telvotix.favorite;

class ValueHolder {

    String value;
    boolean loaded = false;

    public ValueHolder() {

    }
}
