// Stand-in for a missing part of the ad library: a maker of caches.
package pelvarix;

public interface CacheFactory {
    Cache create();
}
