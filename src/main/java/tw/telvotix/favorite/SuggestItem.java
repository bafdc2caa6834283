/*
 * Holds one suggestion's display text, which SuggestAdapter reads through getText.
 */
package tw.telvotix.favorite;

public class SuggestItem {
    String text;

    public SuggestItem(String key, String text) {
        this.setKey(key);
        this.setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    // the key is not stored
    public void setKey(String key) {
    }

}
