// Stand-in for the Parse SDK's PushService, written from the app's calls: the Parse server is gone,
// and pushes reach the app as the broadcast com.parse.push.intent.RECEIVE that PushReceiver takes.
package com.parse;

import android.content.Context;

public class PushService {

    /**
     * Starts nothing: there is no push connection to keep open, since pushes come in as
     * broadcasts delivered straight to the app's receiver.
     */
    public static void startServiceIfRequired(Context context) {
    }
}
