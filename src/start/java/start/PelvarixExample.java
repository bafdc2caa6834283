/*
 * Drives the ad library as three kinds of caller would, inside one Robolectric test, and prints
 * what each reaches. It first writes a PNG to the image cache and splash metadata naming it, then
 * loads a splash ad into a container; next it asks PelvarixAdapter for a banner through a
 * mediation listener; last it runs a Plugin action through a WebViewBridge and a single-thread
 * pool. Between steps idle pumps the main looper so results posted from other threads arrive.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import c.api.Plugin;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdSplashListener;
import com.pelvarix.ads.PelvarixSplashAd;
import com.pelvarix.mediation.PelvarixAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvarix.CallbackContext;
import pelvarix.ImageCacheFactory;
import pelvarix.MetaDataCache;
import pelvarix.MetaDataCacheFactory;
import pelvarix.PelvarixDiskLruCache;
import pelvarix.PluginResult;
import pelvarix.SplashAdData;
import pelvarix.WebViewBridge;

/** The ad library as its callers use it: an app's splash ad, a mediation host, a web-view host. */
@RunWith(RobolectricTestRunner.class)
public class PelvarixExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        // 1. An app shows the splash ad cached at its last launch.
        String url = "https://ads.example/splash.png";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG at quality 100 gives real image bytes for the cache
        // to store under url.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ((PelvarixDiskLruCache) new ImageCacheFactory(activity).create()).save(url, new ByteArrayInputStream(png.toByteArray()));
        // The metadata's url matches the key the image was saved under, which ties the two cache
        // entries together.
        SplashAdData data = new SplashAdData();
        data.setUrl(url);
        // 3,600,000 ms is one hour, so the metadata expires an hour after this run starts.
        data.setExpireTime(System.currentTimeMillis() + 3600000L);
        ((MetaDataCache) new MetaDataCacheFactory(activity).create()).writeMetaData(data);

        FrameLayout container = new FrameLayout(activity);
        // The ad places its views in container, so the child count printed later shows whether
        // anything was displayed.
        PelvarixSplashAd splash = new PelvarixSplashAd(activity, "splash-unit", container);
        splash.setAdListener(new PelvarixAdSplashListener() {
            public void onPelvarixReceiveAd(PelvarixAd ad) { System.out.println("splash: received"); }
            public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode code) { System.out.println("splash: failed " + code); }
            public void onPelvarixClickAd(PelvarixAd ad) { }
            public void onPelvarixAllowToDismissAd(PelvarixAd ad) { }
            public void onPelvarixLeaveApplication(PelvarixAd ad) { }
        });
        splash.loadAd(new PelvarixAdRequest());
        // Gives the splash load about a second of wall time before its state is read.
        idle(1000);
        System.out.println("splash: ready " + splash.isReady() + ", views shown " + container.getChildCount()
                + ", seconds " + splash.getExhibitionSecond());
        splash.destroy();

        // 2. A mediation host asks the adapter for a banner.
        Bundle params = new Bundle();
        // "pubid" carries the ad unit; AdapterTest shows that a request without it fails as
        // invalid.
        params.putString("pubid", "banner-unit");
        PelvarixAdapter adapter = new PelvarixAdapter();
        // The outcome arrives on the listener, not as a return value; the size is BANNER since
        // AdapterTest expects a LARGE_BANNER request to fail as invalid.
        adapter.requestBannerAd(activity, new MediationBannerListener() {
            public void onAdLoaded(MediationBannerAdapter a) { System.out.println("banner: loaded"); }
            public void onAdFailedToLoad(MediationBannerAdapter a, int code) { System.out.println("banner: failed, error code " + code); }
            public void onAdOpened(MediationBannerAdapter a) { }
            public void onAdClosed(MediationBannerAdapter a) { }
            public void onAdLeftApplication(MediationBannerAdapter a) { }
            public void onAdClicked(MediationBannerAdapter a) { }
        }, params, AdSize.BANNER, new MediationAdRequest() {
            public Date getBirthday() { return null; }
            public Set<String> getKeywords() { return Set.of("travel"); }
        }, null);
        idle(300);
        // getBannerView returns the view the adapter built for the request; AdapterTest reads a
        // banner's size the same way.
        System.out.println("banner: view " + adapter.getBannerView().getClass().getSimpleName());
        adapter.onDestroy();

        // 3. A web-view host runs a legacy plugin action.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // For args ["traveller"] the action returns OK with "hello, traveller".
        Plugin plugin = new Plugin() {
            @Override
            public PluginResult execute(String action, JSONArray args, String callbackId) {
                return new PluginResult(PluginResult.Status.OK, "hello, " + args.optString(0));
            }
        };
        WebViewBridge webView = new WebViewBridge() {
            // Prints the result the plugin sends for callbackId, here "cb-1".
            public void sendPluginResult(PluginResult result, String callbackId) {
                System.out.println("plugin: callback " + callbackId + " got " + result.getStatus() + " \"" + result.getMessage() + "\"");
            }

            public void sendJavascript(String statement) { }
        };
        // The pool is supplied through a lambda, so any work the plugin runs off the caller's
        // thread goes to this single thread.
        plugin.initialize(() -> pool, webView);
        plugin.execute("greet", new JSONArray().put("traveller"), new CallbackContext("cb-1", webView));
        // Shutting down and waiting up to 5 s lets a result sent from the pool print before the
        // test ends.
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
    }

    /**
     * Advances the main looper 50 ms and sleeps 20 ms per step until ms of wall time have passed;
     * idle(1000) takes at most about 50 steps, each giving other threads time to post back.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
