// Stand-in for the Parse SDK's Parse, written from the app's calls: the Parse server the app used
// is gone, so this only keeps the context and keys it is given.
package com.parse;

import android.content.Context;

public class Parse {

    private static Context context;
    private static String applicationId;
    private static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.context = context;
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
