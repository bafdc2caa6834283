// Stand-in for a missing part of the ad library: makes the MetaDataCache that keeps the splash ad
// between launches.
package pelvarix;

import android.content.Context;

public class MetaDataCacheFactory implements CacheFactory {
    private final Context context;

    public MetaDataCacheFactory(Context context) {
        this.context = context;
    }

    @Override
    public Cache create() {
        MetaDataCache cache = new MetaDataCache(context, "pelvarix_splash", "splash_ad_data");
        cache.setKey("splash");
        return cache;
    }
}
