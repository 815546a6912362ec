package com.garrelin.android;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background work, fills its forms and reads what its dialogs and toasts say.
 */
public class TestSupport {

    /**
     * Runs the main looper until the condition holds, while background tasks and requests finish.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The title of the latest support AlertDialog, or null when the latest dialog has none.
     */
    public static String latestDialogTitle() {
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    public static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void assertClickToasts(Activity activity, int buttonId, String message) {
        activity.findViewById(buttonId).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
