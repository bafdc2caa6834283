/*
 * Checks how PelvarixAdapter turns mediation requests into library ads, and library events back
 * into host callbacks. recorder builds listener and request proxies that log each onAd call into
 * calls, and the tests assert the exact sequence, including how each library error code maps to an
 * AdRequest code. Private fields of the banner view and the interstitial are read by reflection to
 * reach the listener the adapter installed and the banner's size.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.pelvarix.ads.PelvarixAdListener;
import com.pelvarix.ads.PelvarixAdRequest.PelvarixErrorCode;
import com.pelvarix.mediation.PelvarixAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own
     * activity, adapter and empty calls.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PelvarixAdapter adapter = new PelvarixAdapter();
    private final List<String> calls = new ArrayList<>();

    /** A host-side object of type: returns null, and records each onAd... call as "method errorCode". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().startsWith("onAd")) {
                // The second argument is logged when present, which for onAdFailedToLoad(adapter,
                // code) is the error code; one-argument calls log the bare method name.
                calls.add(m.getName() + (args.length > 1 ? " " + args[1] : ""));
            }
            return null;
        });
    }

    private void requestBanner(Bundle params, AdSize size) {
        adapter.requestBannerAd(activity, recorder(MediationBannerListener.class), params, size,
                recorder(MediationAdRequest.class), null);
    }

    private static Bundle pubid() {
        Bundle params = new Bundle();
        params.putString("pubid", "unit-1");
        return params;
    }

    /** A private field of o (an ad's size and listener in the stand-ins, the adapter's interstitial). */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The size, as "width x height", of the banner the adapter makes for size. */
    private String bannerSize(AdSize size) throws Exception {
        requestBanner(pubid(), size);
        Object s = field(adapter.getBannerView(), "adSize");
        return field(s, "width") + "x" + field(s, "height");
    }

    /** Fails a load with each error code: the host hears AdRequest's, and nothing else. */
    private void assertErrorCodesMapped(PelvarixAdListener listener) {
        // values() runs in declaration order, so the expected list assumes exactly four codes
        // mapping in turn to no fill, network error, internal error and invalid request; adding or
        // reordering a code changes the result.
        for (PelvarixErrorCode code : PelvarixErrorCode.values()) {
            listener.onPelvarixFailedToReceiveAd(null, code);
        }
        String failed = "onAdFailedToLoad ";
        assertEquals(List.of(failed + AdRequest.ERROR_CODE_NO_FILL, failed + AdRequest.ERROR_CODE_NETWORK_ERROR,
                failed + AdRequest.ERROR_CODE_INTERNAL_ERROR, failed + AdRequest.ERROR_CODE_INVALID_REQUEST), calls);
        calls.clear();
    }

    @Test
    public void requestsWithoutPubidOrForLargeBannersAreInvalid() {
        // Three requests are rejected: a banner with no pubid, a LARGE_BANNER with a pubid, and an
        // interstitial with no pubid. The assertion follows with no idling, so each rejection is
        // reported during its request call.
        requestBanner(new Bundle(), AdSize.BANNER);
        requestBanner(pubid(), AdSize.LARGE_BANNER);
        adapter.requestInterstitialAd(activity, recorder(MediationInterstitialListener.class), new Bundle(),
                recorder(MediationAdRequest.class), null);
        String invalid = "onAdFailedToLoad " + AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(List.of(invalid, invalid, invalid), calls);
    }

    @Test
    public void noFillIsForwarded() throws Exception {
        requestBanner(pubid(), AdSize.BANNER);
        adapter.requestInterstitialAd(activity, recorder(MediationInterstitialListener.class), pubid(),
                recorder(MediationAdRequest.class), null);
        // Pumps the looper for up to 5 s until both requests have reported.
        LibTestSupport.idleUntil(() -> calls.size() >= 2);
        String noFill = "onAdFailedToLoad " + AdRequest.ERROR_CODE_NO_FILL;
        assertEquals(List.of(noFill, noFill), calls);
    }

    @Test
    public void adSizesMapToPelvarixSizes() throws Exception {
        assertEquals("320x50", bannerSize(AdSize.BANNER));
        // From these cases: a full width becomes -2, an auto height becomes -1, and fixed sides
        // such as BANNER's 320 by 50 pass through unchanged.
        assertEquals("-2x-1", bannerSize(AdSize.SMART_BANNER));
        assertEquals("-2x50", bannerSize(new AdSize(AdSize.FULL_WIDTH, 50)));
        assertEquals("300x-1", bannerSize(new AdSize(300, AdSize.AUTO_HEIGHT)));
    }

    @Test
    public void bannerEventsAreForwardedWithOneClickOnPresentOrLeave() throws Exception {
        requestBanner(pubid(), AdSize.BANNER);
        PelvarixAdListener listener = (PelvarixAdListener) field(adapter.getBannerView(), "adListener");
        assertErrorCodesMapped(listener);
        listener.onPelvarixReceiveAd(null);
        listener.onPelvarixPresentScreen(null);
        listener.onPelvarixLeaveApplication(null);
        // For the first banner: receive gives onAdLoaded, present gives onAdOpened then
        // onAdClicked, leave gives only onAdLeftApplication because the click was already
        // reported, and dismiss gives onAdClosed.
        listener.onPelvarixDismissScreen(null);
        // A new request brings a new listener that reports its click again; here leave comes
        // first, giving onAdLeftApplication then onAdClicked, and the later present gives
        // onAdOpened alone.
        requestBanner(pubid(), AdSize.BANNER);
        listener = (PelvarixAdListener) field(adapter.getBannerView(), "adListener");
        listener.onPelvarixLeaveApplication(null);
        listener.onPelvarixPresentScreen(null);
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdClicked", "onAdLeftApplication", "onAdClosed",
                "onAdLeftApplication", "onAdClicked", "onAdOpened"), calls);
    }

    @Test
    public void interstitialEventsAreForwardedWithAClickOnlyOnLeave() throws Exception {
        adapter.requestInterstitialAd(activity, recorder(MediationInterstitialListener.class), pubid(),
                recorder(MediationAdRequest.class), null);
        // The adapter keeps the interstitial in its private interstitialAd field, whose adListener
        // is the one the adapter installed.
        PelvarixAdListener listener = (PelvarixAdListener) field(field(adapter, "interstitialAd"), "adListener");
        assertErrorCodesMapped(listener);
        listener.onPelvarixReceiveAd(null);
        listener.onPelvarixPresentScreen(null);
        listener.onPelvarixLeaveApplication(null);
        listener.onPelvarixDismissScreen(null);
        // Unlike the banner, present never reports a click here: onAdClicked only follows
        // onAdLeftApplication.
        assertEquals(List.of("onAdLoaded", "onAdOpened", "onAdLeftApplication", "onAdClicked", "onAdClosed"), calls);
    }
}
