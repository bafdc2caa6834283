// Stand-in for a missing part of the ad library: its start-up, which keeps the application
// context for the parts that have none at hand.
package pelvarix;

import android.content.Context;

public final class SdkInitializer {
    private static Context appContext;

    private SdkInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Logger.d("SdkInitializer", "initialized for " + appContext.getPackageName());
        }
    }

    static synchronized Context getContext() {
        return appContext;
    }
}
