// Stand-in for the Google Maps SDK: the served library only fronts Google Play services'
// map renderer, which no machine here has. This plain stand-in keeps the map's state and draws
// no tiles.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    /**
     * The SDK keeps this length; here it is dropped.
     */
    public Gap(float length) {
    }
}
