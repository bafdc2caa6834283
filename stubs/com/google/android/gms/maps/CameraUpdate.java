// Stand-in for the Google Maps SDK: the served library only fronts Google Play services'
// map renderer, which no machine here has. This plain stand-in keeps the map's state and draws
// no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
