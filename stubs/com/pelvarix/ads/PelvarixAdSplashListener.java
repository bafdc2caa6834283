// Stand-in for a missing part of the ad library: the listener of a splash ad.
package com.pelvarix.ads;

public interface PelvarixAdSplashListener {
    void onPelvarixReceiveAd(PelvarixAd ad);

    void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode);

    void onPelvarixClickAd(PelvarixAd ad);

    void onPelvarixAllowToDismissAd(PelvarixAd ad);

    void onPelvarixLeaveApplication(PelvarixAd ad);
}
