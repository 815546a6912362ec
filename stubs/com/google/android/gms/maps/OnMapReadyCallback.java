// Stand-in for Google Play services' OnMapReadyCallback, written from the app's calls: the
// interface GoogleMapActivity implements.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
