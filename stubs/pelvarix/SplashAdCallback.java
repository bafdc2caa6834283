// Stand-in for a missing part of the ad library: what a splash view reports to its ad.
package pelvarix;

import com.pelvarix.ads.PelvarixAdRequest;

public interface SplashAdCallback {
    void onVponAdReceived();

    void onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode reason);

    void onVponClick();

    void onVponDismiss();

    void onVponLeaveApplication();

    void onVponPresent();

    void onControllerWebViewReady(int width, int height);

    void onLeaveExpandMode();

    void onPrepareExpandMode();
}
