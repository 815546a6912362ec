package com.garrelin.android;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

/**
 * Custom application class
 * <p>
 * Initializing Parse library here
 */
public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        //Initializing the Parse service with the application id and client key
        super.onCreate();
        // Parse must be initialized before the installation is saved or the push service is
        // started, since both use it.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveInBackground();
        PushService.startServiceIfRequired(this);
    }
}
