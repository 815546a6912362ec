package com.garrelin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and reads the app's string values in one preferences file.
 */
public class SharedPreferenceManager {

    private SharedPreferences sharedPreferences;

    private SharedPreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceManager getInstance(Context context) {
        return new SharedPreferenceManager(context.getApplicationContext());
    }

    public void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing was saved under the key.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }
}
