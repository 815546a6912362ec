// Stand-in for Google Play services' Marker, written from the app's calls: a marker GoogleMap
// keeps, with the position and title of the options it was added with.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
