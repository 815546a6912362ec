/*
 * Collects contact and delivery details for the cart passed in by intent, combines them with the
 * cart items into one JSON request and posts it as an order. onCreate reads the orders map and the
 * total price, wires the checkout button and prefills the fields from values saved at the last
 * checkout. A tap runs areAllFieldsEntered, shows the progress dialog, calls constructJson, which
 * fills requestJsonObject and saves the details, and then starts PostOrderTask. That task sends
 * requestJsonObject off the main thread and maps the returned status code to a dialog or a toast.
 * The requestJsonObject and progressDialog fields carry state between the click handler and the
 * task.
 */
package com.garrelin.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.models.Order;
import com.garrelin.android.utils.APIProcessor;
import com.garrelin.android.utils.Constants;
import com.garrelin.android.utils.SharedPreferenceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderActivity extends AppCompatActivity {

    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText pincodeEditText;
    private EditText addressEditText;
    private EditText companyEditText;
    private Button checkoutButton;
    /**
     * Cart items keyed by string, taken from the "orders" intent extra; only the values are used
     * when building the request.
     */
    private HashMap<String, Order> orders;
    private TextView totalPriceTextView;
    /**
     * Holds this activity as the context for toasts and dialogs, including those raised from the
     * inner task.
     */
    private PlaceOrderActivity activity;
    /**
     * Built by constructJson on the main thread before PostOrderTask starts, then read by the task
     * in the background.
     */
    private JSONObject requestJsonObject;
    private SharedPreferenceManager sharedPreferenceManager;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order_activity_layout);

        // Unchecked cast of the serialized extra, so the caller must put a HashMap<String, Order>
        // under "orders".
        orders = (HashMap<String, Order>) getIntent().getSerializableExtra("orders");

        activity = this;

        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        phoneEditText = (EditText) findViewById(R.id.phone_number_edit_text);
        pincodeEditText = (EditText) findViewById(R.id.pin_code_edit_text);
        addressEditText = (EditText) findViewById(R.id.address_edit_text);
        companyEditText = (EditText) findViewById(R.id.company_edit_text);
        checkoutButton = (Button) findViewById(R.id.checkout_button);
        totalPriceTextView = (TextView) findViewById(R.id.total_price_text_view);
        // The total arrives already formatted as a string and is shown unchanged.
        totalPriceTextView.setText(getIntent().getStringExtra("totalPrice"));

        sharedPreferenceManager = SharedPreferenceManager.getInstance(activity);

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllFieldsEntered()) {
                    try {
                        // The dialog is shown here rather than in the task's onPreExecute, and
                        // PostOrderTask.onPostExecute dismisses it. If constructJson throws, the
                        // task is never started.
                        showProgressDialog();
                        constructJson();
                        new PostOrderTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        setupActionBar();
        checkAndPopulate();
    }

    /**
     * Fills the form from the previous checkout only when a saved name exists. The other fields
     * are then set from their own keys, since constructJson saves all six together.
     */
    private void checkAndPopulate() {
        if (sharedPreferenceManager.getString(Constants.PREVIOUS_NAME_KEY) != null) {
            nameEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_NAME_KEY));
            phoneEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_PHONE_NUMBER));
            emailEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_EMAIL));
            companyEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_COMPANY_NAME));
            pincodeEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_PINCODE));
            addressEditText.setText(sharedPreferenceManager.getString(Constants.PREVIOUS_ADDRESS));
        }
    }

    private void constructJson() throws JSONException {
        requestJsonObject = new JSONObject();

        requestJsonObject.put("user_name", nameEditText.getText().toString().trim());
        requestJsonObject.put("phone", phoneEditText.getText().toString().trim());
        requestJsonObject.put("email", emailEditText.getText().toString().trim());
        // Locality and coordinates come from preferences, not from the form, and are sent as
        // whatever strings were stored under those keys.
        requestJsonObject.put("locality", sharedPreferenceManager.getString(Constants.SUB_LOCALITY_KEY));
        requestJsonObject.put("latitude", sharedPreferenceManager.getString(Constants.LATITUDE_KEY));
        requestJsonObject.put("longitude", sharedPreferenceManager.getString(Constants.LONGITUDE_KEY));
        requestJsonObject.put("pincode", pincodeEditText.getText().toString().trim());
        requestJsonObject.put("address", addressEditText.getText().toString().trim());
        requestJsonObject.put("company", companyEditText.getText().toString().trim());

        // Save previous details
        sharedPreferenceManager.save(Constants.PREVIOUS_NAME_KEY, nameEditText.getText().toString().trim());
        // Saving happens before the network call, so the next visit prefills these values even
        // when this order fails.
        sharedPreferenceManager.save(Constants.PREVIOUS_PHONE_NUMBER, phoneEditText.getText().toString().trim());
        sharedPreferenceManager.save(Constants.PREVIOUS_EMAIL, emailEditText.getText().toString().trim());
        sharedPreferenceManager.save(Constants.PREVIOUS_PINCODE, pincodeEditText.getText().toString().trim());
        sharedPreferenceManager.save(Constants.PREVIOUS_ADDRESS, addressEditText.getText().toString().trim());
        sharedPreferenceManager.save(Constants.PREVIOUS_COMPANY_NAME, companyEditText.getText().toString().trim());

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so an order placed on a
        // Wednesday sends day_id 4.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        requestJsonObject.put("day_id", day);

        JSONArray ordersArray = new JSONArray();

        // Each cart entry becomes one sub_orders element holding the ids, quantity, price and a
        // nested item object with the name. The element order follows HashMap iteration, which is
        // not guaranteed.
        for (Order order : orders.values()) {
            JSONObject subOrder = new JSONObject();
            subOrder.put("dish_id", order.getItemId());
            subOrder.put("chef_id", order.getChefId());
            subOrder.put("quantity", order.getQuantity());
            subOrder.put("price", order.getPrice());
            JSONObject itemJson = new JSONObject();
            itemJson.put("name", order.getName());
            subOrder.put("item", itemJson);
            ordersArray.put(subOrder);
        }

        requestJsonObject.put("sub_orders", ordersArray);
    }

    /**
     * Returns the text before the first comma, or the whole string when there is none; "a,b"
     * yields "a".
     */
    private String getFirstString(String string) {
        return string.split(",")[0];
    }

    /**
     * Stops at the first failing check, toasts its message and returns true only when all checks
     * pass. The phone has only a trimmed length check, so empty input fails it with length 0, and
     * "98765" fails because 5 is under 10. Company is optional and is not checked.
     */
    private boolean areAllFieldsEntered() {
        boolean allEntered = false;
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            Toast.makeText(activity, "Please enter your name" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            Toast.makeText(activity, "Please enter your email" , Toast.LENGTH_SHORT).show();
        } else if (!isEmailValid(emailEditText.getText().toString())) {
            Toast.makeText(activity, "Please enter a valid email" , Toast.LENGTH_SHORT).show();
        } else if (phoneEditText.getText().toString().trim().length() < 10) {
            Toast.makeText(activity, "Please enter a valid phone number" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pincodeEditText.getText().toString())) {
            Toast.makeText(activity, "Please enter your pincode" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(addressEditText.getText().toString())) {
            Toast.makeText(activity, "Please enter your address" , Toast.LENGTH_SHORT).show();
        } else {
            allEntered = true;
        }

        return allEntered;
    }

    /**
     * Hides the title, places a centered custom view on a white bar and enables the up arrow,
     * which onOptionsItemSelected handles.
     */
    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        actionbar.setCustomView(actionBarView, layoutParams);
        actionbar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to whatever lies beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Placing your order");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Both result dialogs finish the activity when Okay is pressed, so the user goes back to the
     * previous screen.
     */
    private void showSuccessDialog() {
        new AlertDialog.Builder(this).setTitle("Wohoo!").setMessage("Your order is placed !!")
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void showFailureDialog() {
        new AlertDialog.Builder(this).setTitle("Apologies")
                .setMessage("Oh oh! Looks like we have run out of stock. But there are lots of yummy meals in store! Check them now!")
                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * The whole string must match: one or more word characters, dots or hyphens, then an @, then
     * one or more labels that each end in a dot, then 2 to 4 letters, ignoring case. An ending of
     * three letters passes, an ending of five letters fails, and text with no dot after the @
     * fails.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onDestroy() {
        // A request still running must not leave its dialog on this window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private class PostOrderTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Does nothing beyond super, because the click handler has already shown the progress
            // dialog.
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer status;
            try {
                // Yields the status code from the order call; any exception becomes -1.
                status = APIProcessor.postOrder(requestJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onDestroy has already dismissed it when the screen went away, so no result dialog
            // is shown on a destroyed window.
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            // 200 shows the success dialog and 202 shows the sold-out dialog, while 201 and 500
            // show a toast and close the screen. Any other value, including -1 from an exception,
            // shows the same toast and leaves the form open to try again.
            switch (result) {
                case 200:
                    Log.i("Order", "Order successfully placed");
                    showSuccessDialog();
                    break;

                case 201:
                    Log.i("Order", "Road runner issue");
                    Toast.makeText(activity, "Something went wrong. Please try again" , Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case 202:
                    Log.i("Order", "Dishes sold out");
                    showFailureDialog();
                    break;

                case 500:
                    Toast.makeText(activity, "Something went wrong. Please try again" , Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                default:
                    Toast.makeText(activity, "Something went wrong. Please try again" , Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
