// Stand-in for a missing part of the ad library: its switches.
package pelvarix;

public final class SdkConfig {
    /** Cleared when the device lacks Google Play services. */
    public static boolean playServicesEnabled = true;

    private SdkConfig() {
    }
}
