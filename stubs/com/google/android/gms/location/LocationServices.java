// Stand-in for Google Play services' LocationServices, written from the app's calls: the API to
// add to a GoogleApiClient and the fused location entry point.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
