// Stand-in for Google Play services' maps UiSettings, written from the app's calls: it keeps
// whether gestures are enabled.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
