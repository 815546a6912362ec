/*
 * Exercises the map screen's location flow in Robolectric. The GPS provider is switched on or off
 * through the shadow LocationManager before the activity is built, and fixes are pushed with
 * simulateLocation. HostGeocoder replaces the platform Geocoder, and the StubServer rule supplies
 * the web answers used when it gives nothing. Results are read back through title, map and
 * assertPlace: the action-bar title, the single marker, the camera and the values saved in
 * SharedPreferenceManager. HostGeocoder's static fields outlive a test, so tests that rely on
 * reverse geocoding set them before starting the map.
 */
package com.garrelin.android;

import static com.garrelin.android.TestSupport.idleUntil;
import static com.garrelin.android.TestSupport.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.garrelin.android.activities.EnterLocationActivity;
import com.garrelin.android.activities.GoogleMapActivity;
import com.garrelin.android.utils.Constants;
import com.garrelin.android.utils.SharedPreferenceManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 3 and 4: the map finds the user, or takes a place picked by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.HostGeocoder.class)
public class LocationTest {

    @Rule
    public StubServer server = new StubServer();

    /**
     * JUnit builds these again for each test; preferences is the store assertPlace reads the saved
     * place from.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(context);

    private GoogleMapActivity startMap(boolean gpsOn) {
        // The provider state is set before setup() so the activity already sees GPS on or off when
        // it is created.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
    }

    private static GoogleMap map(GoogleMapActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static TextView title(GoogleMapActivity activity) {
        // The screen title lives in the action bar's custom view, not in the standard title.
        return (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
    }

    private void giveFix(double latitude, double longitude) {
        // simulateLocation hands this fix to the listeners registered with the shadow
        // LocationManager. Accuracy and a current time are set so the fix carries the fields a GPS
        // fix has.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    private void assertPlace(GoogleMapActivity activity, String title, double latitude, double longitude) {
        // Checks every place one result lands: the title, exactly one marker at the latitude, and
        // a camera on the longitude, with coordinates compared within 1e-6. It also checks the
        // preferences, which hold String.valueOf of each coordinate (12.9352 is saved as
        // "12.9352") and the title as the address.
        assertEquals(title, title(activity).getText().toString());
        List<com.google.android.gms.maps.model.Marker> markers = map(activity).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(latitude, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(longitude, map(activity).getCameraTarget().longitude, 1e-6);
        assertEquals(String.valueOf(latitude), preferences.getString(Constants.LATITUDE_KEY));
        assertEquals(String.valueOf(longitude), preferences.getString(Constants.LONGITUDE_KEY));
        assertEquals(title, preferences.getString(Constants.ADDRESS_KEY));
    }

    private static long volleyDispatchers() {
        // Counts live Volley NetworkDispatcher threads; a newly started RequestQueue adds its own,
        // so a count that does not grow shows no new queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * The host's Geocoder: it reverse-geocodes to the address given, or to none at all, or fails as
     * it does on a phone without a geocoding backend, and finds no place by name.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; values set by one test
         * stay for later tests in the same run.
         */
        static Address address;
        static boolean noMatch;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // noMatch wins over address, so an empty list comes back even when an address is set.
            if (noMatch) {
                return Collections.emptyList();
            }
            if (address == null) {
                throw new IOException("no geocoder backend");
            }
            return Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return Collections.emptyList();
        }
    }

    @Test
    public void gpsFixIsMarkedNamedAndSaved() throws Exception {
        // Sub-locality and locality are joined with a comma into the title "Koramangala,
        // Bengaluru", which is also saved as the address.
        HostGeocoder.address = new Address(Locale.getDefault());
        HostGeocoder.address.setSubLocality("Koramangala");
        HostGeocoder.address.setLocality("Bengaluru");
        GoogleMapActivity activity = startMap(true);
        // With GPS on, no enable-GPS prompt is shown.
        assertNull(ShadowDialog.getLatestDialog());

        giveFix(12.9352, 77.6245);
        // The title stays empty until the fix has been named, so waiting for any text means the
        // result is in.
        idleUntil(() -> title(activity).getText().length() > 0);
        assertPlace(activity, "Koramangala, Bengaluru", 12.9352, 77.6245);
        assertEquals("Koramangala", preferences.getString(Constants.SUB_LOCALITY_KEY));
        assertEquals("Bengaluru", preferences.getString(Constants.LOCALITY_KEY));
    }

    @Test
    public void failingOrEmptyGeocoderFallsBackToTheGeocodingWebApi() throws Exception {
        HostGeocoder.address = null;
        // Covers both fallbacks: false with a null address makes getFromLocation throw, true
        // returns an empty list. Each pass builds a new map and gets the same stub server answer.
        for (boolean noMatch : new boolean[] {false, true}) {
            HostGeocoder.noMatch = noMatch;
            GoogleMapActivity activity = startMap(true);
            giveFix(12.9120, 77.6470);
            idleUntil(() -> title(activity).getText().length() > 0);
            assertEquals("HSR Layout, Bengaluru", title(activity).getText().toString());
            assertEquals("HSR Layout", preferences.getString(Constants.SUB_LOCALITY_KEY));
        }
        // Reset so the static flag does not carry into later tests.
        HostGeocoder.noMatch = false;
    }

    @Test
    public void offlineGeocodingGivesUpWithAToast() throws Exception {
        // With the server down and the Geocoder failing, neither source can name the fix.
        server.stop();
        HostGeocoder.address = null;
        GoogleMapActivity map = startMap(true);
        giveFix(12.9120, 77.6470);
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Unable to fetch location", ShadowToast.getTextOfLatestToast());
        // Request code 100 is the one the enter-location screen is started with, as the GPS-off
        // test checks. The picked place cannot be geocoded either, so a second toast follows and
        // the title stays empty.
        map.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("address", "HSR Layout"));
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, title(map).getText().length());
    }

    @Test
    public void gpsOffAsksToEnableItOrEnterThePlace() {
        GoogleMapActivity activity = startMap(false);
        // The dialog is taken before any click so both buttons are pressed on the same instance.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enable GPS", latestDialogTitle());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button starts the enter-location screen for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EnterLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
    }

    @Test
    public void pickedPlaceIsGeocodedOntoTheMapAndLaterFixesAreIgnored() throws Exception {
        GoogleMapActivity map = startMap(true);
        shadowOf(map).clickMenuItem(R.id.menu_search);
        // The search menu item starts EnterLocationActivity for a result. Its Intent is reused to
        // build that screen and later to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();

        EnterLocationActivity enter = Robolectric.buildActivity(EnterLocationActivity.class, started.intent).setup().get();
        EditText search = (EditText) enter.findViewById(R.id.search_edit_text);
        ListView predictions = (ListView) enter.findViewById(R.id.predictions_list_view);
        search.setText("kora");
        // Predictions come from the stub server, so the adapter stays null until the reply is
        // handled.
        idleUntil(() -> predictions.getAdapter() != null);
        assertEquals(1, predictions.getAdapter().getCount());
        // Counted once the first query has made its request, as the base for the check below.
        long dispatchers = volleyDispatchers();
        // A one-letter query clears the list without a request reply to wait for.
        search.setText("k");
        assertNull(predictions.getAdapter());
        // The query keeps its surrounding spaces and still matches two places.
        search.setText(" layout ");
        idleUntil(() -> predictions.getAdapter() != null);
        assertEquals(2, predictions.getAdapter().getCount());
        // Later queries reuse the screen's request queue and start no more worker threads.
        assertTrue(volleyDispatchers() <= dispatchers);
        assertEquals("HSR Layout, Bengaluru, Karnataka, India", predictions.getAdapter().getItem(0));

        predictions.performItemClick(null, 0, 0);
        // Choosing a prediction sets the result and finishes the screen.
        assertTrue(enter.isFinishing());
        // The Geocoder finds nothing, so the place goes to the geocoding web API.
        shadowOf(map).receiveResult(started.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        idleUntil(() -> title(map).getText().length() > 0);
        assertPlace(map, "HSR Layout, Bengaluru", 12.9116, 77.6474);

        // A later GPS fix elsewhere is delivered and the looper idled, and the picked place must
        // stay as it was.
        giveFix(12.9352, 77.6245);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlace(map, "HSR Layout, Bengaluru", 12.9116, 77.6474);
    }

    @Test
    public void unreachablePlacesServiceToasts() throws Exception {
        server.stop();
        // Built without an Intent, since only the search runs here.
        EnterLocationActivity enter = Robolectric.buildActivity(EnterLocationActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.search_edit_text)).setText("kora");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to get locations", ShadowToast.getTextOfLatestToast());
    }
}
