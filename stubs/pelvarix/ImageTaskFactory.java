// Stand-in for a missing part of the ad library: makes the task that downloads an image into a
// disk cache.
package pelvarix;

public final class ImageTaskFactory {
    private ImageTaskFactory() {
    }

    public static ImageDownloadTask create(ImageDownloadTask.DownloadListener listener, PelvarixDiskLruCache cache) {
        return new ImageDownloadTask(listener, cache);
    }
}
