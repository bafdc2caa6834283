// Stand-in for a missing part of the ad library (an ad service; no ad server can be had): a
// native ad holding the cover image url it was made with.
package com.pelvarix.ads;

public class PelvarixNativeAd {
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Image coverImage;

    public PelvarixNativeAd(String coverImageUrl) {
        this.coverImage = new Image(coverImageUrl);
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    public void registerMediaView(PelvarixMediaView mediaView) {
    }
}
