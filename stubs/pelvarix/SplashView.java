// Stand-in for a missing part of the ad library (no ad server can be had): the splash ad view.
// It shows a splash image already in the disk cache and asks no server for a new one, so a load
// with nothing shown answers "no fill".
package pelvarix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvarix.ads.PelvarixAdRequest;

public class SplashView {
    public enum ImageInfo {
        LOCAL
    }

    private final Activity activity;
    private final ViewGroup container;
    private final SplashAdCallback callback;
    private int endurableSecond;
    private boolean countDownEnabled = true;
    private String adUnitId;
    private String countryCode;
    private ImageView imageView;

    public SplashView(Activity activity, ViewGroup container, SplashAdCallback callback, int endurableSecond) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        this.endurableSecond = endurableSecond;
        SdkInitializer.initialize(activity);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountDownEnabled(boolean enabled) {
        this.countDownEnabled = enabled;
    }

    public void setEndurableSecond(int endurableSecond) {
        this.endurableSecond = endurableSecond;
    }

    public int getExhibitionSecond() {
        return endurableSecond;
    }

    /** True while an image is shown. */
    public boolean isReady() {
        return imageView != null;
    }

    /** Shows the image cached under url in the container. */
    public void showImage(String url, ImageInfo info) {
        PelvarixDiskLruCache cache = (PelvarixDiskLruCache) new ImageCacheFactory(activity).create();
        Uri uri = cache == null ? null : cache.getImageUri(url);
        Bitmap bitmap = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            Logger.w("SplashView", "no " + info + " image for " + url);
            return;
        }
        destroy();
        imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** No server is asked: without a shown image the load fails with NO_FILL. */
    public void loadAd(PelvarixAdRequest request, boolean cacheAvailable) {
        Logger.d("SplashView", "loadAd unit " + adUnitId + " (" + countryCode + "), cache available: " + cacheAvailable
                + ", countdown " + (countDownEnabled ? "on" : "off"));
        if (imageView == null && callback != null) {
            callback.onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        if (imageView != null) {
            container.removeView(imageView);
            imageView = null;
        }
    }
}
