/*
 * Shows the device's position on a map, turns it into a place name for the action bar, and stores
 * the coordinates and place names through SharedPreferenceManager. The GoogleApiClient connects in
 * onStart, and onConnected starts fused location updates. The first non-null fix stops the
 * updates, draws a marker or a static map image, and starts GetAddressTask to reverse-geocode it.
 * A place picked in EnterLocationActivity arrives in onActivityResult, sets onActivityResultCalled
 * and goes through GetLatLngTask to forward-geocode it; after that, GPS fixes are ignored. Both
 * tasks end in setAddressString, which writes the title and the saved keys.
 */
package com.garrelin.android.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.utils.Constants;
import com.garrelin.android.utils.SharedPreferenceManager;
import com.garrelin.android.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class GoogleMapActivity extends AppCompatActivity  implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener{

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; onResume and onPause
     * check isConnected before starting or stopping updates.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Null when the fragment could not supply a map; setLocationOnMap then loads a static image
     * into mapImageView instead.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private LocationRequest locationRequest;
    private Activity activity;
    private SharedPreferenceManager sharedPreferenceManager;

    private ImageView mapImageView;

    private static String TAG;

    private int RESULT_LOCATION=100;

    private TextView actionBarTitleTextView;

    /**
     * Latest geocoded address from either task; setAddressString reads it.
     */
    private Address currentAddress;

    /**
     * Becomes true once a manually entered address comes back. From then on onResume neither
     * starts updates nor prompts for GPS, and onLocationChanged ignores fixes, so the chosen place
     * is not overwritten. Only onCreate sets it to false.
     */
    private boolean onActivityResultCalled;

    /**
     * Place name built by setAddressString and shown in the title.
     */
    private String addressString;

    /**
     * Tries in a row that gave no address; see mayRetryGeocoding.
     */
    private int geocodeTries;
    private static final int MAX_GEOCODE_TRIES = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_layout);
        TAG= this.getClass().getName();
        activity= this;
        onActivityResultCalled = false;
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted when the screen opens.
        nManager.cancelAll();
        // Runs before any location can arrive, so either map or mapImageView is ready when
        // setLocationOnMap needs it.
        connectUIComponents();
        buildGoogleApiClient();
        // Runs after setContentView, so the content view tree, including any SurfaceView inside
        // the map, already exists.
        traverse();
        // Assigned before onStart connects the client, so the location callbacks that save through
        // it always find it set.
        sharedPreferenceManager= SharedPreferenceManager.getInstance(activity);
        setupActionBar();
    }

    protected void setupActionBar(){
        ActionBar actionBar= getSupportActionBar();
        assert actionBar!=null;
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View v= LayoutInflater.from(this).inflate(R.layout.location_action_bar_view, null);
        actionBarTitleTextView= (TextView) v.findViewById(R.id.title);
        // A marquee scrolls only while the TextView is single-line and focused, which is why focus
        // is requested; -1 repeats it without limit.
        actionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        actionBarTitleTextView.setSingleLine(true);
        actionBarTitleTextView.setMarqueeRepeatLimit(-1);
        actionBarTitleTextView.setFocusable(true);
        actionBarTitleTextView.setFocusableInTouchMode(true);
        actionBarTitleTextView.requestFocus();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);
    }




    /**
     * Tries to use the fragment's map with all gestures turned off. If the fragment or its map is
     * null, the NullPointerException hides the fragment view where possible and shows mapImageView
     * instead; map then stays null.
     */
    protected void connectUIComponents(){
        try{
            mapFragment= (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map= mapFragment.getMap();
            map.getUiSettings().setAllGesturesEnabled(false);
        }catch(NullPointerException e){
            e.printStackTrace();
            // The nested catch covers a missing fragment, whose getView cannot be called.
            try{
                mapFragment.getView().setVisibility(View.GONE);
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
            mapImageView= (ImageView) findViewById(R.id.map_image_view);
            mapImageView.setVisibility(View.VISIBLE);
        }
        // The button is wired whichever branch ran; its clicks go to onClick.
        Button goToChefsButton= (Button) findViewById(R.id.go_to_chefs_button);
        goToChefsButton.setOnClickListener(this);
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient= new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        createLocationRequest();
    }

    /**
     * Asks for high-accuracy fixes about every 10000 ms and accepts them as often as every 1000
     * ms. Only the first usable fix is acted on, because onLocationChanged stops the updates.
     */
    protected void createLocationRequest(){
        locationRequest= new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
    }

    protected void startLocationUpdates(){
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    protected void stopLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    /**
     * Saves the coordinates as strings first, so they are stored on both drawing paths. For 12.5,
     * 77.6 the static image URL carries markers=size:mid|color:red|12.5,77.6 at zoom 16, while the
     * live map animates to zoom 15.
     */
    protected void setLocationOnMap(LatLng latLng){
        sharedPreferenceManager.save(Constants.LATITUDE_KEY, String.valueOf(latLng.latitude));
        sharedPreferenceManager.save(Constants.LONGITUDE_KEY, String.valueOf(latLng.longitude));
        if(map==null){
            String getMapURL = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=600x300"+"&markers=size:mid|color:red|"+latLng.latitude + "," + latLng.longitude+"&sensor=false";
            Picasso.with(activity).load(getMapURL).into(mapImageView);
        }else{
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title("")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            // Clearing before adding leaves a single marker on the map.
            map.clear();
            map.addMarker(markerOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(onActivityResultCalled==false) {
            if (googleApiClient.isConnected()) {
                startLocationUpdates();
            }
            if (!checkIfGpsIsOn()) {
                showLocationAlert();
            }
        }
    }

    /**
     * Only the GPS provider counts, so the prompt appears even when network location is on.
     */
    private boolean checkIfGpsIsOn(){
        LocationManager locationManager= (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "Map is ready");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Google client connected");
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed");
        Toast.makeText(this, "Unable to fetch location", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location!=null&&onActivityResultCalled==false){
            stopLocationUpdates();
            if(onActivityResultCalled==false){
                setLocationOnMap(new LatLng(location.getLatitude(), location.getLongitude()));
                new GetAddressTask(location).execute();
            }

        }

    }

    //Prompts the user to turn on GPS when turned off
    public void showLocationAlert(){
        // "Enable" opens the system location settings. "Enter Manually" opens
        // EnterLocationActivity with request code 100, whose result onActivityResult picks up.
        new AlertDialog.Builder(this)
                .setTitle("Please enable GPS")
                .setMessage("We need your location to buzz home chefs near you")
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);

                    }
                }).setNegativeButton("Enter Manually",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        Intent intent = new Intent(activity, EnterLocationActivity.class);
                        startActivityForResult(intent, RESULT_LOCATION);
                    }
                }).show();

    }






    //This method iterates the views in the layout and searches for surfaceview or it's subclasses
     //and sets its background to transparent color
    void traverse() {
        View root = findViewById(android.R.id.content);
        traverse(root, 0);
    }

    /**
     * Walks depth-first over every descendant of v, so a SurfaceView is reached at any depth of
     * nesting.
     */
    void traverse(View v, int recursion_level) {
        if (v instanceof SurfaceView /* or subclass */) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            int len = vg.getChildCount();
            for (int i=0; i<len; ++i) {
                traverse(vg.getChildAt(i), recursion_level+1);
            }
        }
    }


    /**
     * Reverse-geocodes one fix off the main thread. It falls back to Utils.getAddress when the
     * Geocoder throws or finds no address.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, Address>{

        Location location;
        public GetAddressTask(Location location){
            this.location = location ;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground(Void... voids) {
            Geocoder geocoder= new Geocoder(activity, Locale.getDefault());
            Address address;
            try{
                // Asks for at most one match and takes the first.
                address= geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
            }catch(Exception e){
                e.printStackTrace();
                address = Utils.getAddress(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            Log.i(activity.getLocalClassName(), "The address is "+address);
            if(address!=null) {
                geocodeTries = 0;
                currentAddress = address;
                // Address.getLatitude throws IllegalStateException when no latitude was set. In
                // that case the fix's coordinates are copied in, so later readers get a position.
                try{
                    currentAddress.getLatitude();
                }catch(IllegalStateException e){
                    e.printStackTrace();
                    currentAddress.setLatitude(location.getLatitude());
                    currentAddress.setLongitude(location.getLongitude());
                }
                setAddressString();
            }
            else if(mayRetryGeocoding()){
                new GetAddressTask(location).execute();
            }
        }
    }

    /**
     * Counts a try that gave no address. True while fewer than MAX_GEOCODE_TRIES have failed in a
     * row; otherwise it tells the user, starts the count again and gives false.
     */
    private boolean mayRetryGeocoding(){
        if(++geocodeTries < MAX_GEOCODE_TRIES){
            return true;
        }
        geocodeTries = 0;
        Toast.makeText(activity, "Unable to fetch location", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Builds the title from sub-locality and locality. With both present it gives "Sub, City";
     * with one missing the other is used alone; with both missing addressString is null. The title
     * and all three values are then saved.
     */
    private void setAddressString(){
        if(currentAddress.getLocality()==null){
            addressString= currentAddress.getSubLocality();
        }else if(currentAddress.getSubLocality()==null){
            addressString = currentAddress.getLocality();
        }else {
            addressString = currentAddress.getSubLocality() + ", " + currentAddress.getLocality();
        }
        actionBarTitleTextView.setText(addressString);
        sharedPreferenceManager.save(Constants.ADDRESS_KEY, addressString);
        sharedPreferenceManager.save(Constants.SUB_LOCALITY_KEY, currentAddress.getSubLocality());
        sharedPreferenceManager.save(Constants.LOCALITY_KEY, currentAddress.getLocality());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.google_map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch(item.getItemId()){
            case R.id.menu_search:{
                // Opens the manual search with the same request code the GPS alert uses.
                Intent intent = new Intent(activity, EnterLocationActivity.class);
                startActivityForResult(intent, RESULT_LOCATION);
                flag = true;
                break;
            }
            default:{
                flag=  super.onOptionsItemSelected(item);
            }
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.go_to_chefs_button:{
                // Opens ChefsMenuActivity and leaves this activity on the back stack.
                Intent intent = new Intent(activity, ChefsMenuActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==RESULT_LOCATION){
            if(data!=null) {
                onActivityResultCalled=true;
                new GetLatLngTask(data.getStringExtra("address")).execute();
            }
        }
    }

    /**
     * Forward-geocodes the chosen description. Any exception, an empty result included, makes it
     * fall back to Utils.getLatLongFromGivenAddress.
     */
    private class GetLatLngTask extends AsyncTask<Void, Void, Address>{
        String addressString;
        public GetLatLngTask(String addressString){
            this.addressString= addressString;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground(Void... voids) {
            Geocoder geocoder= new Geocoder(activity, Locale.getDefault());
            Address address;
            try{
                address= geocoder.getFromLocationName(addressString,1).get(0);
            }catch(Exception e){
                e.printStackTrace();
                address= Utils.getLatLongFromGivenAddress(addressString);
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            Log.i(TAG, "The address is "+address);
            if(address!=null){
                geocodeTries = 0;
                LatLng latLng= new LatLng(address.getLatitude(), address.getLongitude());
                setLocationOnMap(latLng);
                currentAddress= address;
                setAddressString();
            }else if(mayRetryGeocoding()){
                new GetLatLngTask(addressString).execute();
            }
        }
    }

}
