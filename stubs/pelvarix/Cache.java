// Stand-in for a missing part of the ad library: the common type of its caches.
package pelvarix;

public interface Cache {
}
