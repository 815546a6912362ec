/*
 * Covers checkout from the chef's menu into PlaceOrderActivity and the order sent to the stub
 * backend, reusing ChefsMenuTest's helpers to open the menu at a fixed time and place. A form
 * comes either from the menu's checkout Intent or from orderForm, which builds the same kind of
 * Intent by hand. Within one test the backend keeps the stock it has lowered, and details once
 * entered are prefilled in later forms, so each step depends on the ones before it.
 */
package com.garrelin.android;

import static com.garrelin.android.ChefsMenuTest.WEDNESDAY_NOON;
import static com.garrelin.android.ChefsMenuTest.loadedMenu;
import static com.garrelin.android.ChefsMenuTest.openMenu;
import static com.garrelin.android.ChefsMenuTest.row;
import static com.garrelin.android.TestSupport.assertClickToasts;
import static com.garrelin.android.TestSupport.fill;
import static com.garrelin.android.TestSupport.idleUntil;
import static com.garrelin.android.TestSupport.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garrelin.android.activities.ChefsMenuActivity;
import com.garrelin.android.activities.PlaceOrderActivity;
import com.garrelin.android.models.Item;
import com.garrelin.android.models.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Job 7: checkout, the order form and the order placed with the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    @Rule
    public StubServer server = new StubServer();

    private static String text(PlaceOrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fillValidForm(PlaceOrderActivity activity) {
        fill(activity, R.id.name_edit_text, "Asha");
        fill(activity, R.id.email_edit_text, "asha@example.com");
        fill(activity, R.id.phone_number_edit_text, "9876543210");
        fill(activity, R.id.pin_code_edit_text, "560034");
        fill(activity, R.id.address_edit_text, "4th Block, Koramangala");
    }

    /**
     * Builds a single order line and its total: orderForm("101", "1", 1, 120) sends a map holding
     * one Order under "101" and totalPrice "120".
     */
    private static PlaceOrderActivity orderForm(String dishId, String chefId, int quantity, int price) {
        Order order = new Order();
        order.setItemId(dishId);
        order.setChefId(chefId);
        order.setName("Dish");
        order.setQuantity(quantity);
        order.setPrice(price);
        HashMap<String, Order> orders = new HashMap<>();
        orders.put(dishId, order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
                .putExtra("orders", orders).putExtra("totalPrice", String.valueOf(quantity * price));
        return Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
    }

    @Test
    public void checkoutPlacesTheOrderAndPrefillsTheNextOne() throws Exception {
        ChefsMenuActivity menu = openMenu(WEDNESDAY_NOON, 12.9352, 77.6245);
        // With nothing in the cart, the bottom bar only shows a hint toast.
        menu.findViewById(R.id.bottom_relative_layout).performClick();
        assertEquals("Quickly select your favorite dish and proceed for hassle free order", ShadowToast.getTextOfLatestToast());
        // Two taps on plus put two Masala Dosa in the cart; the total of 240 below implies 120
        // each.
        row(menu, "Masala Dosa").findViewById(R.id.plus_image_view).performClick();
        row(menu, "Masala Dosa").findViewById(R.id.plus_image_view).performClick();
        menu.findViewById(R.id.bottom_relative_layout).performClick();
        // The checkout Intent is kept to open a second form later with the same order.
        Intent checkout = shadowOf(menu).getNextStartedActivity();

        PlaceOrderActivity form = Robolectric.buildActivity(PlaceOrderActivity.class, checkout).setup().get();
        assertEquals("240", text(form, R.id.total_price_text_view));
        fillValidForm(form);
        form.findViewById(R.id.checkout_button).performClick();
        // "Wohoo!" is the success reply; its negative button closes the form.
        idleUntil(() -> "Wohoo!".equals(latestDialogTitle()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // The backend took the two dosas from the stock of ten.
        assertEquals("8", ((Item) loadedMenu(openMenu(WEDNESDAY_NOON, 12.9352, 77.6245)).getItem(0)).getQuantity());

        // A fresh form from the same Intent must come up filled with the details entered above.
        PlaceOrderActivity next = Robolectric.buildActivity(PlaceOrderActivity.class, checkout).setup().get();
        assertEquals("Asha", text(next, R.id.name_edit_text));
        assertEquals("asha@example.com", text(next, R.id.email_edit_text));
        assertEquals("9876543210", text(next, R.id.phone_number_edit_text));
        assertEquals("560034", text(next, R.id.pin_code_edit_text));
        assertEquals("4th Block, Koramangala", text(next, R.id.address_edit_text));
    }

    @Test
    public void eachMissingOrInvalidFieldToastsAndSendsNothing() {
        PlaceOrderActivity form = orderForm("101", "1", 1, 120);
        // Checks run in this order, stopping at the first failure: name, email present, email
        // format, phone, pincode, address.
        assertClickToasts(form, R.id.checkout_button, "Please enter your name");
        fill(form, R.id.name_edit_text, "Asha");
        assertClickToasts(form, R.id.checkout_button, "Please enter your email");
        fill(form, R.id.email_edit_text, "asha@example");
        assertClickToasts(form, R.id.checkout_button, "Please enter a valid email");
        fill(form, R.id.email_edit_text, "asha@example.travel");
        assertClickToasts(form, R.id.checkout_button, "Please enter a valid email");
        fill(form, R.id.email_edit_text, "asha.k@mail.example.com");
        fill(form, R.id.phone_number_edit_text, "98765");
        assertClickToasts(form, R.id.checkout_button, "Please enter a valid phone number");
        fill(form, R.id.phone_number_edit_text, "9876543210");
        assertClickToasts(form, R.id.checkout_button, "Please enter your pincode");
        fill(form, R.id.pin_code_edit_text, "560034");
        assertClickToasts(form, R.id.checkout_button, "Please enter your address");
        // No dialog means none of these clicks started an order.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void soldOutRejectedAndFailedOrdersAreReported() throws Exception {
        // Three of dish 102 is more than the backend will sell, and the Apologies dialog leaves
        // the form open rather than finishing it.
        PlaceOrderActivity overStock = orderForm("102", "1", 3, 150);
        fillValidForm(overStock);
        overStock.findViewById(R.id.checkout_button).performClick();
        idleUntil(() -> "Apologies".equals(latestDialogTitle()));
        assertFalse(overStock.isFinishing());

        // Prefilled from the order before.
        PlaceOrderActivity unknownDish = orderForm("999", "1", 1, 100);
        unknownDish.findViewById(R.id.checkout_button).performClick();
        // An unknown dish id finishes the form with the generic error toast.
        idleUntil(unknownDish::isFinishing);
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());

        // With the backend down the order fails; the form stays open to try again.
        server.stop();
        PlaceOrderActivity offline = orderForm("101", "1", 1, 120);
        // The earlier toast has the same text, so only the count taken before the click tells a
        // new toast apart.
        int toasts = ShadowToast.shownToastCount();
        offline.findViewById(R.id.checkout_button).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
    }
}
