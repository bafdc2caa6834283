/*
 * Tests a splash ad unit that shows an ad only if a metadata record is present and the image named
 * by its URL is in the disk cache. Setup saves a PNG under URL, and each test writes a
 * SplashAdData record with a chosen expiry through splash(). splash() also attaches a listener
 * that appends a word for each callback to events, so the tests assert the exact order and count
 * of callbacks. The load posts its result to the main looper from another thread, so the tests
 * idle the main looper until an event appears.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdSplashListener;
import com.pelvarix.ads.PelvarixSplashAd;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private static final String URL = "https://ads.example/splash.png";
    private Activity activity;
    private FrameLayout container;
    private MetaDataCache meta;
    private final List<String> events = new ArrayList<>();

    @Before
    public void cacheAd() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        container = new FrameLayout(activity);
        meta = (MetaDataCache) new MetaDataCacheFactory(activity).create();
        PelvarixDiskLruCache images = (PelvarixDiskLruCache) new ImageCacheFactory(activity).create();
        // The assertion stops setup at a failed save, so the failure cannot look like a no-fill
        // result later.
        assertTrue(images.save(URL, new ByteArrayInputStream(LibTestSupport.png())));
    }

    /**
     * expireTime is in epoch milliseconds and is compared against System.currentTimeMillis(). For
     * example, +60000 is one minute ahead and -1000 is one second past. The record is written
     * before the ad is built, so loadAd finds it.
     */
    private PelvarixSplashAd splash(long expireTime) {
        SplashAdData data = new SplashAdData();
        data.setUrl(URL);
        data.setExpireTime(expireTime);
        meta.writeMetaData(data);
        PelvarixSplashAd ad = new PelvarixSplashAd(activity, "unit-1", container);
        // Failure appends "failed " plus the error code, for example "failed NO_FILL", so the list
        // shows why a load failed.
        ad.setAdListener(new PelvarixAdSplashListener() {
            public void onPelvarixReceiveAd(PelvarixAd a) { events.add("received"); }
            public void onPelvarixFailedToReceiveAd(PelvarixAd a, PelvarixAdRequest.PelvarixErrorCode c) { events.add("failed " + c); }
            public void onPelvarixClickAd(PelvarixAd a) { events.add("click"); }
            public void onPelvarixAllowToDismissAd(PelvarixAd a) { events.add("dismiss"); }
            public void onPelvarixLeaveApplication(PelvarixAd a) { events.add("leave"); }
        });
        return ad;
    }

    @Test
    public void cachedUnexpiredAdIsShownAndReportedReceived() throws Exception {
        PelvarixSplashAd ad = splash(System.currentTimeMillis() + 60000);
        ad.loadAd(new PelvarixAdRequest());
        // After the first event arrives, comparing the whole list against one entry also checks
        // that no second callback had come by then.
        LibTestSupport.idleUntil(() -> !events.isEmpty());

        assertEquals(List.of("received"), events);
        assertEquals(1, container.getChildCount());
        assertTrue(ad.isReady());
        // A shown ad reports 3 here. The no-fill test gets -1 from the same getter.
        assertEquals(3, ad.getExhibitionSecond());
        // Showing the ad consumes its metadata record, so the same cached ad will not load a
        // second time.
        assertFalse("a shown ad is used up", meta.exists());
        ad.destroy();
        // destroy() removes the ad view that the load added to the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void destroyBeforeTheLoadRunsShowsNothing() throws Exception {
        PelvarixSplashAd ad = splash(System.currentTimeMillis() + 60000);
        ad.loadAd(new PelvarixAdRequest());
        ad.destroy();
        // Sleeps in 10 ms steps, at most 500 times (about 5 s), while the main looper has nothing
        // queued. The loop stops once the background lookup has posted. idle() then runs that
        // posted work after destroy(), which must produce no callback and no view.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the lookup thread posts the load
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void expiredAdIsDeletedAndTheLoadFindsNoFill() throws Exception {
        PelvarixSplashAd ad = splash(System.currentTimeMillis() - 1000);
        // exists() is already false right after writing an expired record, so the record is
        // removed before any load.
        assertFalse(meta.exists());

        ad.loadAd(new PelvarixAdRequest());
        LibTestSupport.idleUntil(() -> !events.isEmpty());
        assertEquals(List.of("failed NO_FILL"), events);
        assertEquals(0, container.getChildCount());
        // -1 is what the getter returns when no ad was shown.
        assertEquals(-1, ad.getExhibitionSecond());
    }
}
