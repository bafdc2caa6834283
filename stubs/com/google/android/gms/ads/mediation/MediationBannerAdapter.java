// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): an adapter that loads
// banners of another ad network for the mediation host.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public interface MediationBannerAdapter {
    void requestBannerAd(Context context, MediationBannerListener listener, Bundle serverParameters,
            AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    View getBannerView();

    void onDestroy();

    void onPause();

    void onResume();
}
