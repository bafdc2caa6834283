// Stand-in for a missing part of the ad library: base of caches that keep values of type V under
// keys of type K, with a description of what the cache is for.
package pelvarix;

public abstract class BaseCache<K, V> implements Cache {
    protected String description;

    public void setDescription(String description) {
        this.description = description;
    }
}
