// Stand-in for a missing part of the ad library: checks the permissions ads need.
package pelvarix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public final class PermissionUtil {
    private static final String[] REQUIRED = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

    private PermissionUtil() {
    }

    /** Logs each required permission the app's manifest doesn't ask for. */
    public static void checkPermissions(String tag, String caller) {
        Context context = SdkInitializer.getContext();
        if (context == null) {
            Logger.w(tag, caller + ": SDK not initialized, manifest permissions not checked");
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> requested = info.requestedPermissions == null
                    ? Arrays.<String>asList() : Arrays.asList(info.requestedPermissions);
            for (String permission : REQUIRED) {
                if (!requested.contains(permission)) {
                    Logger.e(tag, caller + ": AndroidManifest.xml lacks <uses-permission android:name=\"" + permission + "\"/>");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(tag, caller + ": unable to read the manifest", e);
        }
    }

    /** True when INTERNET and ACCESS_NETWORK_STATE are granted. */
    public static boolean hasPermissions(Context context) {
        if (context == null) {
            return false;
        }
        for (String permission : REQUIRED) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
