// Stand-in for a missing part of the ad library (an ad service; no ad server can be had): an
// interstitial that never loads. Every load answers "no fill" to its listener.
package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PelvarixInterstitialAd implements PelvarixAd {
    private PelvarixAdListener adListener;

    public PelvarixInterstitialAd(Activity activity, String adUnitId, String zone) {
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
                    adListener.onPelvarixFailedToReceiveAd(PelvarixInterstitialAd.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    @Override
    public void stopLoading() {
    }

    public void destroy() {
        adListener = null;
    }
}
