// Stand-in for a missing part of the ad library: a banner size in dp; width -2 is the full width,
// height -1 fits the ad.
package com.pelvarix.ads;

public class PelvarixAdSize {
    public static final PelvarixAdSize BANNER = new PelvarixAdSize(320, 50);
    public static final PelvarixAdSize IAB_BANNER = new PelvarixAdSize(468, 60);
    public static final PelvarixAdSize IAB_MRECT = new PelvarixAdSize(300, 250);
    public static final PelvarixAdSize IAB_LEADERBOARD = new PelvarixAdSize(728, 90);
    public static final PelvarixAdSize SMART_BANNER = new PelvarixAdSize(-2, -1);

    private final int width;
    private final int height;

    public PelvarixAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
