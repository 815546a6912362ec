// Stand-in for Google Play services' GoogleMap, written from the app's calls: nothing is drawn; it
// keeps the camera position and the markers so tests can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Target of the latest camera update, or null before the first one.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /**
     * Zoom of the latest camera update, or 0 before the first one.
     */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /**
     * The markers added since the last clear, oldest first; the list cannot be changed.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
