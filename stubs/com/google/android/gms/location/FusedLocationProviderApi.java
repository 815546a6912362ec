// Stand-in for Google Play services' FusedLocationProviderApi, written from the app's calls: it
// asks Android's LocationManager for GPS fixes and hands each one to the app's listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /**
     * One Android listener per app listener, so that a second request replaces the first at the
     * LocationManager and removeLocationUpdates finds the one to remove.
     */
    private final Map<LocationListener, android.location.LocationListener> adapters =
            new HashMap<LocationListener, android.location.LocationListener>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        android.location.LocationListener adapter = adapters.get(listener);
        if (adapter == null) {
            adapter = new Adapter(listener);
            adapters.put(listener, adapter);
        }
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0f, adapter, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener adapter = adapters.remove(listener);
        if (adapter != null) {
            locationManager(client).removeUpdates(adapter);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes every fix on to the app's listener; the provider callbacks, abstract on older
     * platforms, have nothing to pass on.
     */
    private static class Adapter implements android.location.LocationListener {

        private final LocationListener listener;

        Adapter(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
