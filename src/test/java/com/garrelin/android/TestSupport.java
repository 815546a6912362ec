package com.garrelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background work, and reads what its dialogs say.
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
}
