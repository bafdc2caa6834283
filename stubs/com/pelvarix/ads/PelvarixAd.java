// Stand-in for a missing part of the ad library: what every ad offers.
package com.pelvarix.ads;

public interface PelvarixAd {
    boolean isReady();

    void loadAd(PelvarixAdRequest request);

    void setAdListener(PelvarixAdListener listener);

    void stopLoading();
}
