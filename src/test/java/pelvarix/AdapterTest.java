package pelvarix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.pelvarix.mediation.PelvarixAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PelvarixAdapter adapter = new PelvarixAdapter();
    private final List<String> calls = new ArrayList<>();

    /** A host-side object of type: returns null, and records each onAd... call as "method errorCode". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().startsWith("onAd")) {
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

    @Test
    public void requestsWithoutPubidOrForLargeBannersAreInvalid() {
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
        LibTestSupport.idleUntil(() -> calls.size() >= 2);
        String noFill = "onAdFailedToLoad " + AdRequest.ERROR_CODE_NO_FILL;
        assertEquals(List.of(noFill, noFill), calls);
    }
}
