// Stand-in for Google Play services' Api, written from the app's calls: only the type that
// GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public class Api {
}
