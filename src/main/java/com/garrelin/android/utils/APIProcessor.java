/*
 * Turns backend calls into Java values. getChefsMenu fetches the chefs near a position through
 * Utils.getJson and walks the JSON into Chef objects with their Item lists. The three posting
 * calls send a JSON body through the shared post helper and either return its HTTP status or
 * compare it with 200. Every call does network I/O on the calling thread and passes IOException
 * and JSONException on to the caller.
 */
package com.garrelin.android.utils;

import com.garrelin.android.models.Chef;
import com.garrelin.android.models.Item;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the backend at the server settings in Constants. Each call blocks, so it runs off the main
 * thread.
 */
public class APIProcessor {

    /**
     * The chefs serving near the given position, each with the dishes they cook. Throws when a
     * coordinate is missing or the request fails.
     */
    public static List<Chef> getChefsMenu(String latitude, String longitude) throws IOException, JSONException {
        // Checked before any network use, so an unsaved coordinate (null from
        // SharedPreferenceManager.getString) fails fast. It throws an unchecked
        // IllegalArgumentException rather than one of the declared exceptions.
        if (latitude == null || longitude == null) {
            throw new IllegalArgumentException("No location saved");
        }
        // The reply must be a JSON object with a chefs array; a missing key throws JSONException.
        JSONArray chefsJsonArray = Utils.getJson(Constants.CHEFS_URL + "?latitude=" + URLEncoder.encode(latitude, "UTF-8")
                + "&longitude=" + URLEncoder.encode(longitude, "UTF-8")).getJSONArray("chefs");
        List<Chef> chefs = new ArrayList<>();
        for (int i = 0; i < chefsJsonArray.length(); i++) {
            JSONObject chefJson = chefsJsonArray.getJSONObject(i);
            List<String> speciality = new ArrayList<>();
            // Each getJSONArray and getString throws on a missing key, so one malformed chef or
            // dish fails the whole call instead of being skipped.
            JSONArray specialityJsonArray = chefJson.getJSONArray("speciality");
            for (int j = 0; j < specialityJsonArray.length(); j++) {
                speciality.add(specialityJsonArray.getString(j));
            }
            List<Item> items = new ArrayList<>();
            JSONArray itemsJsonArray = chefJson.getJSONArray("items");
            for (int j = 0; j < itemsJsonArray.length(); j++) {
                JSONObject itemJson = itemsJsonArray.getJSONObject(j);
                items.add(new Item(itemJson.getString("id"), itemJson.getString("chef_id"), itemJson.getString("name"),
                        itemJson.getString("description"), itemJson.getString("price"), itemJson.getString("quantity"),
                        itemJson.getString("image_url")));
            }
            chefs.add(new Chef(chefJson.getString("name"), chefJson.getString("description"), chefJson.getString("image"), speciality, items));
        }
        return chefs;
    }

    /**
     * Returns the status code: 200 placed, 202 a dish sold out, 500 a bad order.
     */
    public static int postOrder(JSONObject order) throws IOException {
        return post(Constants.ORDERS_URL, order);
    }

    public static boolean postPartyOrder(JSONObject partyOrder) throws IOException {
        // Only 200 counts as success, so any other status, including 202, returns false.
        return post(Constants.PARTY_ORDERS_URL, partyOrder) == HttpURLConnection.HTTP_OK;
    }

    public static boolean referChef(JSONObject referral) throws IOException {
        return post(Constants.REFER_CHEF_URL, referral) == HttpURLConnection.HTTP_OK;
    }

    private static int post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
            // The body is written and its stream closed first, and reading the response code then
            // waits for the reply. The finally block disconnects even when writing throws.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
