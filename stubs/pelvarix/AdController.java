// Stand-in for a missing part of the ad library: what an ad controller offers.
package pelvarix;

import android.app.Activity;

public interface AdController {
    Activity getActivity();

    void setClickUrlType(String type);

    void setImpressionUrlType(String type);

    void setLocationUrlType(String type);
}
