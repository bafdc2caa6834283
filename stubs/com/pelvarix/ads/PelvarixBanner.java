// Stand-in for a missing part of the ad library (an ad service; no ad server can be had): a
// banner view that shows no ad. Every load answers "no fill" to its listener.
package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class PelvarixBanner extends View implements PelvarixAd {
    private final PelvarixAdSize adSize;
    private PelvarixAdListener adListener;

    public PelvarixBanner(Activity activity, String adUnitId, PelvarixAdSize adSize, String zone) {
        super(activity);
        this.adSize = adSize;
    }

    @Override
    public void setAdListener(PelvarixAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd(PelvarixAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onPelvarixFailedToReceiveAd(PelvarixBanner.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void stopLoading() {
    }

    public void destroy() {
        adListener = null;
    }
}
