// Stand-in for Google Play services' CameraUpdate, written from the app's calls: the target and
// zoom that GoogleMap.animateCamera keeps.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
