// Stand-in for a missing part of the ad library: base of caches that keep values of type V under
// keys of type K. A cache is told what it is for; nothing reads that, so it is not kept.
package pelvarix;

public abstract class BaseCache<K, V> implements Cache {
    public void setDescription(String description) {
    }
}
