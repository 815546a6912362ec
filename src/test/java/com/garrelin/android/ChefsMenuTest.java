/*
 * Exercises the menu screen against the StubServer rule, with a place saved in preferences and
 * Calendar.getInstance pinned to a chosen time. menuScreen is the entry point: it writes the
 * coordinates, pins the clock only while setup runs and returns the controller. loadedMenu waits
 * for the background load to fill the sticky-header list. row builds one dish's view from the
 * adapter, so tests can press its plus and minus buttons and read the total from the activity's
 * fields. Of the two coordinate pairs used, 12.9352, 77.6245 yields chefs and 19.1136, 72.8697
 * yields none.
 */
package com.garrelin.android;

import static com.garrelin.android.TestSupport.idleUntil;
import static com.garrelin.android.TestSupport.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrelin.android.activities.ChefsMenuActivity;
import com.garrelin.android.activities.GoogleMapActivity;
import com.garrelin.android.activities.ReferActivity;
import com.garrelin.android.models.Item;
import com.garrelin.android.utils.Constants;
import com.garrelin.android.utils.SharedPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Jobs 5 and 6: the chefs' dishes near the saved place, and the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChefsMenuTest {

    /** A Wednesday before the 3 PM cut-off. */
    static final Calendar WEDNESDAY_NOON = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 12, 0);

    /**
     * A fresh server for each test; the unreachable-backend test stops it to make every request
     * fail.
     */
    @Rule
    public StubServer server = new StubServer();

    /**
     * Opens the menu with the clock at the given time, with the place saved as the map saves it.
     */
    static ChefsMenuActivity openMenu(Calendar now, double latitude, double longitude) {
        return menuScreen(now, latitude, longitude).get();
    }

    static ActivityController<ChefsMenuActivity> menuScreen(Calendar now, double latitude, double longitude) {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Saved under the same keys as the map screen; String.valueOf(12.9352) gives "12.9352".
        preferences.save(Constants.LATITUDE_KEY, String.valueOf(latitude));
        preferences.save(Constants.LONGITUDE_KEY, String.valueOf(longitude));
        // The static mock is live only inside the try block, so only the
        // Calendar.getInstance(Locale) calls made during setup see the pinned time.
        // CALLS_REAL_METHODS keeps every other Calendar static real. Each call gets a clone, so
        // the activity can change its copy without moving the shared WEDNESDAY_NOON that other
        // tests reuse.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            clock.when(() -> Calendar.getInstance(any(Locale.class))).thenAnswer(invocation -> now.clone());
            return Robolectric.buildActivity(ChefsMenuActivity.class).setup();
        }
    }

    static StickyListHeadersAdapter loadedMenu(ChefsMenuActivity activity) throws InterruptedException {
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.menu_list);
        // The adapter appears only after the chefs reply is handled, so this waits until it is set
        // before any test reads the list.
        idleUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /**
     * The row of the named dish, as the list shows it.
     */
    static View row(ChefsMenuActivity activity, String dish) throws InterruptedException {
        StickyListHeadersAdapter menu = loadedMenu(activity);
        ViewGroup list = ((StickyListHeadersListView) activity.findViewById(R.id.menu_list)).getWrappedList();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((Item) menu.getItem(i)).getName().equals(dish)) {
                // Passing no convertView builds a new view on every call, so two calls for the
                // same dish give two independent views; the stale-row check relies on that.
                return menu.getView(i, null, list);
            }
        }
        throw new AssertionError("no dish " + dish);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pressPlus(View row, int times) {
        for (int i = 0; i < times; i++) {
            // Clicks run the row's listener directly, and the tests read quantities and totals
            // right after without idling the looper.
            row.findViewById(R.id.plus_image_view).performClick();
        }
    }

    @Test
    public void nearbyChefsDishesAreListedUnderTheirChefs() throws Exception {
        ChefsMenuActivity activity = openMenu(WEDNESDAY_NOON, 12.9352, 77.6245);
        StickyListHeadersAdapter menu = loadedMenu(activity);
        // With the stub data near this place there are seven dishes. Positions 0 to 2 share the
        // first chef's header, and position 3 starts the next chef's run.
        assertEquals(7, menu.getCount());
        ViewGroup list = ((StickyListHeadersListView) activity.findViewById(R.id.menu_list)).getWrappedList();
        // The nearest chef first, a header for each chef's run of dishes.
        assertEquals("Masala Dosa", ((Item) menu.getItem(0)).getName());
        assertEquals(menu.getHeaderId(0), menu.getHeaderId(2));
        assertTrue(menu.getHeaderId(2) != menu.getHeaderId(3));
        View header = menu.getHeaderView(3, null, list);
        assertEquals("Ammi's Dastarkhwan", ((Item) menu.getItem(3)).getChef().getName());
        assertEquals(((Item) menu.getItem(3)).getChef().getDescription(), text(header, R.id.chef_description_text_view));
        // Specialities are joined by commas with no empty parts: "A,B" matches, while ",B" and
        // "A," do not.
        assertTrue(text(header, R.id.speciality_description_text_view).matches("[^,]+(,[^,]+)*"));

        View dosa = row(activity, "Masala Dosa");
        assertEquals("120", text(dosa, R.id.price_text_view));
        // A dish not yet in the cart shows 0. A dish with no stock shows SOLD OUT instead and
        // hides its plus button.
        assertEquals("0", text(dosa, R.id.quantity_text_view));
        View coffee = row(activity, "Filter Coffee");
        assertEquals("SOLD OUT", text(coffee, R.id.quantity_text_view));
        assertEquals(View.GONE, coffee.findViewById(R.id.plus_image_view).getVisibility());

        dosa.findViewById(R.id.item_image_view).performClick();
        TextView description = (TextView) dosa.findViewById(R.id.item_description_text_view);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(((Item) menu.getItem(0)).getDescription(), description.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_location);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cartCountsTotalsCapsAtStockAndFlagsASecondChef() throws Exception {
        ChefsMenuActivity activity = openMenu(WEDNESDAY_NOON, 12.9352, 77.6245);
        View bath = row(activity, "Bisi Bele Bath");
        // Two plates make 300, so 150 each. A third press would exceed the stock of 2, so it is
        // refused with a toast and leaves the count and total unchanged.
        pressPlus(bath, 2);
        assertEquals("2", text(bath, R.id.quantity_text_view));
        assertEquals("300", activity.totalPriceTextView.getText().toString());
        pressPlus(bath, 1);
        assertEquals("That's all we are left with!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(bath, R.id.quantity_text_view));
        assertEquals("300", activity.totalPriceTextView.getText().toString());

        // This second view is built while the cart holds 2, so its text stays "2" while the first
        // view's minus presses run.
        View stale = row(activity, "Bisi Bele Bath");
        bath.findViewById(R.id.minus_image_view).performClick();
        bath.findViewById(R.id.minus_image_view).performClick();
        // The third minus at 0 changes nothing. Once a dish's count reaches 0, its line leaves
        // orders.
        bath.findViewById(R.id.minus_image_view).performClick();
        assertEquals("0", text(bath, R.id.quantity_text_view));
        assertEquals("0", activity.totalPriceTextView.getText().toString());
        assertTrue(activity.orders.isEmpty());
        // A second view of the row still shows "2"; its minus finds nothing in the cart.
        stale.findViewById(R.id.minus_image_view).performClick();
        assertEquals("0", text(stale, R.id.quantity_text_view));
        assertEquals("0", activity.totalPriceTextView.getText().toString());
        assertTrue(activity.orders.isEmpty());

        View banner = activity.findViewById(R.id.multiple_chefs_text_view);
        pressPlus(row(activity, "Masala Dosa"), 1);
        pressPlus(row(activity, "Ragi Mudde"), 1);
        // Idling lets the banner's slide-in finish; a translationY of 0 means the banner is fully
        // in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0f, banner.getTranslationY(), 0f);
        // 210 is the dosa's 120 plus the ragi mudde's 90, two dishes from different chefs.
        assertEquals("210", activity.totalPriceTextView.getText().toString());
    }

    @Test
    public void noChefsNearbyAsksToReferOne() throws Exception {
        ChefsMenuActivity activity = openMenu(WEDNESDAY_NOON, 19.1136, 72.8697);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Search is on for home chefs", latestDialogTitle());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both buttons are pressed on the same dialog object. Positive starts the referral screen;
        // negative then starts the map and finishes the menu.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReferActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileTheChefsLoadTakesTheDialogAlongAndShowsNoResult() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Background tasks now queue without running, which keeps the chefs load pending while the
        // screen is torn down.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<ChefsMenuActivity> screen = menuScreen(WEDNESDAY_NOON, 19.1136, 72.8697);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // After the queued load finishes, no new dialog has appeared, because the loading dialog
        // is still the latest one. A result that arrives after the screen is gone is therefore
        // dropped.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void weekendShowsOnlyTheWeekendDialog() {
        // This time falls on a Saturday, and only the weekend dialog is shown.
        openMenu(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 12, 0), 12.9352, 77.6245);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Is it already Monday?", latestDialogTitle());
    }

    @Test
    public void fromThreeOClockOrdersAreClosed() throws Exception {
        // At exactly 15:00 ordering is already closed. Pressing plus shows the late dialog, and
        // checkout shows a toast and starts nothing.
        ChefsMenuActivity activity = openMenu(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 0), 12.9352, 77.6245);
        pressPlus(row(activity, "Masala Dosa"), 1);
        assertEquals("You are a little late", latestDialogTitle());
        activity.findViewById(R.id.bottom_relative_layout).performClick();
        assertEquals("Orders can only be placed till 3 PM. Do visit us tomorrow", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableBackendToastsAndBlocksCheckout() throws Exception {
        // Stopping the server before the load makes the chefs request fail. The loading dialog is
        // then dismissed and an error toast shown, and with no dishes loaded, checkout answers "No
        // chefs here".
        server.stop();
        ChefsMenuActivity activity = openMenu(WEDNESDAY_NOON, 12.9352, 77.6245);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to buzz home chefs. Please check your network connection", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bottom_relative_layout).performClick();
        assertEquals("No chefs here", ShadowToast.getTextOfLatestToast());
    }
}
