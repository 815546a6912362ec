// Stand-in for Google Play services' ConnectionResult, written from the app's calls: only the type
// is used, since the stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
