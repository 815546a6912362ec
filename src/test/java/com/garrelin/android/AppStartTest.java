/*
 * Drives the splash screen under Robolectric, advancing the main looper's clock by hand to step
 * across the five-second wait. launch checks that the launcher intent names SplashActivity, then
 * runs it through setup. Each test then reads which screen the activity started next and whether
 * it is finishing. The offline cases clear the active network through the ConnectivityManager
 * shadow before the timer fires, so the "No Internet" dialog appears, and then press its buttons.
 */
package com.garrelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.garrelin.android.activities.GoogleMapActivity;
import com.garrelin.android.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Jobs 1 and 2: the app starts from its launcher, and the splash screen moves on to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<SplashActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the manifest's application class is the one instantiated, so whatever it
        // does at start also runs in these tests.
        assertTrue(context instanceof CustomApplication);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launchIntent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launchIntent).setup();
    }

    private static String nextStartedActivity(SplashActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as the settings intent, is identified by its action
        // instead.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void opensTheMapAfterFiveSecondsWhenOnline() {
        SplashActivity activity = launch().get();
        // Idling 4900 ms and then another 100 ms brackets the switch: a tenth of a second early
        // nothing has happened, and at 5000 ms the map has started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GoogleMapActivity.class.getName(), nextStartedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    private AlertDialog offlineDialog(SplashActivity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. It is set before the five-second idle so that
        // the check at the end of the timer sees it.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void leavingWithinFiveSecondsOpensNothing() {
        ActivityController<SplashActivity> controller = launch();
        // Leaves and fully tears down the activity before the clock runs out, then lets five
        // seconds pass to show that the pending step to the map was dropped.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void offlineDismissClosesTheApp() {
        SplashActivity activity = launch().get();
        offlineDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineGoToSettingsOpensSettingsThenTheMapOnReturn() {
        ActivityController<SplashActivity> controller = launch();
        SplashActivity activity = controller.get();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captures the online network info before going offline, so the test can restore it as if
        // the user had turned the network back on.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        offlineDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, nextStartedActivity(activity));
        // The user turns the network on in the settings.
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        // pause followed by resume replays the return from the settings screen, and the
        // connectivity check is expected to run again and open the map.
        controller.pause().resume();
        assertEquals(GoogleMapActivity.class.getName(), nextStartedActivity(activity));
    }
}
