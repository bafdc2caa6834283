// Stand-in for the Google Maps SDK: the served library only fronts Google Play services'
// map renderer, which no machine here has. This plain stand-in keeps the map's state and draws
// no tiles.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * No clamping of latitude or wrapping of longitude, unlike the SDK.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
