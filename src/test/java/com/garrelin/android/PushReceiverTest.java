/*
 * Sends the broadcast a push arrives as, with title, message and image in a JSON string under
 * com.parse.Data, and checks the notification the app posts. The push helper waits for exactly one
 * notification in the shadow NotificationManager and checks its title, text and big text. The
 * tests then look at the large icon and at the Intent behind a tap.
 */
package com.garrelin.android;

import static com.garrelin.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garrelin.android.activities.GoogleMapActivity;
import com.garrelin.android.utils.Constants;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job 12: a push broadcast becomes a notification that opens the map.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Rule
    public StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private Notification push(String image) throws Exception {
        JSONObject data = new JSONObject().put("title", "Lunch is on").put("message", "Biryani day at Ammi's").put("image", image);
        // setPackage limits the broadcast to receivers in this app.
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // The notification may not be posted by the time sendBroadcast returns, so the looper is
        // pumped until one exists.
        idleUntil(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Lunch is on", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Biryani day at Ammi's", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Biryani day at Ammi's", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        return notification;
    }

    @Test
    public void pushWithAnImagePostsANotificationThatOpensTheMap() throws Exception {
        // The image URL points at the running stub server, and the large icon must be loaded from
        // it.
        Notification notification = push(Constants.SERVER_URL + "/images/placeholder.png");
        assertNotNull(notification.getLargeIcon());

        // The saved Intent is what the notification's PendingIntent would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GoogleMapActivity.class.getName(), tap.getComponent().getClassName());
        // Only creating the map from that Intent must be enough to clear every notification.
        Robolectric.buildActivity(GoogleMapActivity.class, tap).create();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void pushWithoutAnImageHasNoLargeIcon() throws Exception {
        // An empty image string gives a notification without a large icon.
        assertNull(push("").getLargeIcon());
    }
}
