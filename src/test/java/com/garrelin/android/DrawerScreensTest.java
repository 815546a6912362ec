/*
 * Drives the party-order, referral, info and drawer screens under Robolectric, with the StubServer
 * rule starting a fresh backend process before each test. Each form test builds an activity with
 * setup(), types into fields through TestSupport.fill and clicks a button. It then reads the toast
 * at once for validation, or pumps the main looper with idleUntil until a toast appears for a
 * backend reply. The drawer test reads the Intents queued on the shadow activity and never starts
 * the screens themselves.
 */
package com.garrelin.android;

import static com.garrelin.android.TestSupport.assertClickToasts;
import static com.garrelin.android.TestSupport.fill;
import static com.garrelin.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelin.android.activities.AboutUsActivity;
import com.garrelin.android.activities.ChefsMenuActivity;
import com.garrelin.android.activities.DeliverActivity;
import com.garrelin.android.activities.HelloHumanActivity;
import com.garrelin.android.activities.PartyOrdersActivity;
import com.garrelin.android.activities.ReferActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8 to 11: party orders, referrals, the info screens and the drawer that opens them all.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Rule
    public StubServer server = new StubServer();

    /**
     * Clicking the date field opens a DatePickerDialog, taken here as the latest dialog.
     * updateDate uses a zero-based month as DatePicker does, so month 0 is January. The positive
     * button runs the app's date listener, and idling the main looper runs anything it posted
     * before the caller reads the field.
     */
    private static void pickDate(PartyOrdersActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.date_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partyOrderWithAPickedDateReachesTheBackend() throws Exception {
        PartyOrdersActivity activity = Robolectric.buildActivity(PartyOrdersActivity.class).setup().get();
        fill(activity, R.id.name_edit_text, "Asha");
        fill(activity, R.id.phone_number_edit_text, "9876543210");
        // Month 0, day 15 of 2027 reads back as 01/15/2027, so the field shows the date as
        // MM/dd/yyyy.
        pickDate(activity, 2027, 0, 15);
        assertEquals("01/15/2027", ((TextView) activity.findViewById(R.id.date_edit_text)).getText().toString());
        activity.findViewById(R.id.submit_button).performClick();
        // The backend only takes the date as yyyy/MM/dd.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("We will get back to you. Thanks for showing interest.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partyOrderFieldsAreCheckedBeforeSending() {
        PartyOrdersActivity activity = Robolectric.buildActivity(PartyOrdersActivity.class).setup().get();
        // Each click stops at the first failure. The steps below show the order: name, phone
        // present, phone check, then date.
        assertClickToasts(activity, R.id.submit_button, "Please enter your name");
        fill(activity, R.id.name_edit_text, "Asha");
        assertClickToasts(activity, R.id.submit_button, "Please enter your phone number");
        // This 10-character value with a space passes the phone check, so the first failure left
        // is the empty date.
        fill(activity, R.id.phone_number_edit_text, "98765 4321");
        assertClickToasts(activity, R.id.submit_button, "Please choose date");
        // With the date still empty, this padded nine-digit value is reported as invalid, which
        // shows the phone check runs before the date check.
        fill(activity, R.id.phone_number_edit_text, "   987654321  ");
        assertClickToasts(activity, R.id.submit_button, "Please enter a valid phone number");
        // No dialog at all means none of these clicks started a send.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void referralReachesTheBackend() throws Exception {
        // The controller is kept so the activity can be destroyed later in the test.
        ActivityController<ReferActivity> screen = Robolectric.buildActivity(ReferActivity.class).setup();
        ReferActivity activity = screen.get();
        fill(activity, R.id.name_edit_text, "Asha");
        fill(activity, R.id.phone_number_edit_text, "9876543210");
        fill(activity, R.id.chef_name_edit_text, "Lakshmi");
        fill(activity, R.id.chef_phone_number_edit_text, "9123456780");
        activity.findViewById(R.id.refer_button).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Chef successfully referred", ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toasts makes the next idleUntil wait for a new toast instead of
        // returning at once on the success toast.
        ShadowToast.reset();
        // With the node process gone, the same filled form is sent again and must end in the error
        // toast.
        server.stop();
        activity.findViewById(R.id.refer_button).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());

        // Leaving while a referral is sent takes its dialog along.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // AsyncTask work now goes to a paused executor, so the send task's background step is
        // queued and never runs, and the dialog opened by this click stays up.
        activity.findViewById(R.id.refer_button).performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // Walking the activity through pause, stop and destroy must dismiss the dialog even though
        // the task never completed.
        screen.pause().stop().destroy();
        assertFalse(sending.isShowing());
    }

    @Test
    public void referralFieldsAreCheckedBeforeSending() {
        ReferActivity activity = Robolectric.buildActivity(ReferActivity.class).setup().get();
        // A blank own phone of two spaces gets the invalid message, not a missing one, while an
        // empty chef phone gets "Please enter chef phone number".
        assertClickToasts(activity, R.id.refer_button, "Please enter your name");
        fill(activity, R.id.name_edit_text, "Asha");
        fill(activity, R.id.phone_number_edit_text, "  ");
        assertClickToasts(activity, R.id.refer_button, "Please enter a valid phone number");
        fill(activity, R.id.phone_number_edit_text, "9876543210");
        assertClickToasts(activity, R.id.refer_button, "Please enter chef name");
        fill(activity, R.id.chef_name_edit_text, "Lakshmi");
        assertClickToasts(activity, R.id.refer_button, "Please enter chef phone number");
        // Nine digits are refused for the chef phone; the ten-digit user phone above was accepted.
        fill(activity, R.id.chef_phone_number_edit_text, "912345678");
        assertClickToasts(activity, R.id.refer_button, "Please enter a valid chef phone number");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The text view is looked up inside the activity_frame view group, so the check fails unless
     * the screen's content sits in that frame. A typeface other than Typeface.DEFAULT shows one
     * was set on the text.
     */
    private static void assertShowsInFrame(Class<? extends Activity> screen, int textViewId, int textId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.activity_frame);
        TextView text = (TextView) frame.findViewById(textViewId);
        assertEquals(activity.getString(textId), text.getText().toString());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
    }

    @Test
    public void infoScreensShowTheirTextInTheDrawerFrame() {
        assertShowsInFrame(HelloHumanActivity.class, R.id.title_text_view, R.string.hello_text);
        assertShowsInFrame(AboutUsActivity.class, R.id.about_us_text_view, R.string.about_us_text);
        assertShowsInFrame(DeliverActivity.class, R.id.deliver_text_view, R.string.deliver_text);
    }

    @Test
    public void drawerOpensEachScreenButTheOneAlreadyOpen() {
        HelloHumanActivity activity = Robolectric.buildActivity(HelloHumanActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list_view);
        // The null entry at position 3 is the item that starts nothing from HelloHumanActivity,
        // the screen already open.
        Class<?>[] screens = {ChefsMenuActivity.class, ReferActivity.class, PartyOrdersActivity.class, null,
                AboutUsActivity.class, DeliverActivity.class};
        // The adapter must hold exactly these six entries, so an added or dropped drawer item
        // fails here.
        assertEquals(screens.length, drawer.getAdapter().getCount());
        for (int position = 0; position < screens.length; position++) {
            // The position is passed as the id too. getNextStartedActivity removes the Intent it
            // returns, so every check sees only its own click's Intent, and null means this click
            // started nothing.
            drawer.performItemClick(null, position, position);
            if (screens[position] == null) {
                assertNull(shadowOf(activity).getNextStartedActivity());
            } else {
                assertEquals(screens[position].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
