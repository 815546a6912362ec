// Stand-in for Google Play services' BitmapDescriptor, written from the app's calls: it keeps the
// drawable resource id it was made from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
