// Stand-in for a missing part of the ad library: the device facts an ad request would carry
// (Google Play services presence and the advertising id).
package pelvarix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class DeviceDataCollector {
    private static final DeviceDataCollector INSTANCE = new DeviceDataCollector();

    private DeviceDataCollector() {
    }

    public static DeviceDataCollector instance() {
        return INSTANCE;
    }

    /** True when the Google Play services client library is on the class path. */
    public boolean isExistGooglePlayServiceClass() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** True when the Google Play services app is installed and enabled. */
    public boolean isRunningGooglePlayService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.applicationInfo == null || info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Looks the advertising id up; not on the main thread. */
    public String getAdvertisingId(Context context) {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
