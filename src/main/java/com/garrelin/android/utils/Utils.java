/*
 * Holds stateless helpers: a connectivity check, geocoding in both directions over the Maps web
 * API, and the JSON GET that APIProcessor also uses. getAddress and getLatLongFromGivenAddress
 * only build the query string. geocode sends that query through getJson and maps the first result
 * into an android.location.Address, turning any I/O or JSON failure into null.
 */
package com.garrelin.android.utils;

import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null and counts as offline; a network that exists but is not
        // connected also returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reverse-geocodes the position over the geocoding web API; null when nothing is found or the
     * request fails.
     */
    public static Address getAddress(LatLng latLng) {
        // Builds the query from the doubles' default string form; for example, 12.9352, 77.6245
        // becomes "latlng=12.9352,77.6245".
        return geocode("latlng=" + latLng.latitude + "," + latLng.longitude);
    }

    /**
     * Forward-geocodes the address over the geocoding web API; null when nothing is found or the
     * request fails.
     */
    public static Address getLatLongFromGivenAddress(String addressString) {
        try {
            return geocode("address=" + URLEncoder.encode(addressString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The JVM is required to support UTF-8, so this exception does not occur. Rethrowing
            // it unchecked keeps it out of the method's signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the first result, with its sub-locality, locality and location.
     */
    private static Address geocode(String query) {
        try {
            JSONArray results = getJson(Constants.MAPS_API_URL + "/geocode/json?" + query).getJSONArray("results");
            if (results.length() == 0) {
                return null;
            }
            JSONObject result = results.getJSONObject(0);
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, result.getString("formatted_address"));
            JSONArray components = result.getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // Matching the quoted name on the serialized types array keeps "\"locality\"" from
                // matching inside "\"sublocality\"". A component listing both types is taken as
                // the sub-locality because of the else-if. A later component of the same kind
                // overwrites an earlier one.
                String types = component.getJSONArray("types").toString();
                if (types.contains("\"sublocality\"")) {
                    address.setSubLocality(component.getString("long_name"));
                } else if (types.contains("\"locality\"")) {
                    address.setLocality(component.getString("long_name"));
                }
            }
            // geometry.location is required; without it a JSONException makes the whole lookup
            // return null rather than a partly filled Address.
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));
            return address;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GETs the URL and parses the reply; an answer other than 200 throws IOException.
     */
    static JSONObject getJson(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Reading the response code sends the request. A non-200 answer throws before anything
            // is read, so an error body is never parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + connection.getResponseCode());
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream. The bytes are collected before decoding,
            // so a multibyte UTF-8 character split across two 4096-byte chunks still decodes
            // correctly.
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            // The whole body must be a JSON object; a top-level array throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
