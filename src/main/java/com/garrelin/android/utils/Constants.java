package com.garrelin.android.utils;

/**
 * Server settings and the keys values are saved under.
 */
public class Constants {

    /**
     * Where the backend and the Maps web API are reached. Both point at the stub server on this
     * machine (node stubs/server.js); a real backend's address goes in SERVER_URL, and
     * "https://maps.googleapis.com/maps/api" in MAPS_API_URL.
     */
    public static final String SERVER_URL = "http://localhost:8765";
    public static final String MAPS_API_URL = SERVER_URL + "/maps/api";

    public static final String CHEFS_URL = SERVER_URL + "/chefs";
    public static final String ORDERS_URL = SERVER_URL + "/orders";
    public static final String PARTY_ORDERS_URL = SERVER_URL + "/party_orders";
    public static final String REFER_CHEF_URL = SERVER_URL + "/refer_chef";

    public static final String PREFERENCES_NAME = "garrelin_preferences";

    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String ADDRESS_KEY = "address";
    public static final String SUB_LOCALITY_KEY = "sub_locality";
    public static final String LOCALITY_KEY = "locality";

    public static final String PREVIOUS_NAME_KEY = "previous_name";
    public static final String PREVIOUS_PHONE_NUMBER = "previous_phone_number";
    public static final String PREVIOUS_EMAIL = "previous_email";
    public static final String PREVIOUS_PINCODE = "previous_pincode";
    public static final String PREVIOUS_ADDRESS = "previous_address";
    public static final String PREVIOUS_COMPANY_NAME = "previous_company_name";
}
