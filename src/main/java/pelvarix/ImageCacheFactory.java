/*
 * Builds the disk cache for splash ad images. create first runs checkContext, which sets the
 * description and logs a warning if the context is gone. It then builds a PelvarixDiskLruCache
 * named pelvarix_splash_image_cache and gives it that description. If building the cache throws,
 * the exception is logged and create returns null, so callers must be ready for a null Cache.
 */
package pelvarix;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageCacheFactory implements CacheFactory{
    /**
     * The context is held weakly so the factory does not keep it alive; create reads it again on
     * each call.
     */
    private WeakReference<Context> contextRef;
    private String description;
    public ImageCacheFactory(Context cxt) {
        contextRef = new WeakReference<Context>(cxt);
    }    
    
    @Override
    public Cache create() {
        checkContext();
        BaseCache<String, File> pelvarixDiskLruCache = null;
        try {
            // Disk cache named "pelvarix_splash_image_cache" with a size of 30000000, about 30 MB.
            pelvarixDiskLruCache = new PelvarixDiskLruCache(
                          contextRef.get(), 
                          "pelvarix_splash_image_cache",     
                          30000000);
            pelvarixDiskLruCache.setDescription(description);
            
        } catch (Exception e) {
            Logger.e("ImgLruCacheFactory", "call create throw exception.", e);
            Logger.w("ImgLruCacheFactory", "unable to create PelvarixDiskLruCache.");
          
        }
        return pelvarixDiskLruCache;
    }
    
    public void checkContext(){
        description = "it only use splash advertising image LRU cache.";
        if(contextRef.get() == null) {
            Logger.w("ImgLruCacheFactory", "something wrong (context == null)");
        }
    }
    
}
