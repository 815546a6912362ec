/*
 * Shows the menus of nearby home chefs as one sticky-header list and lets the user check out an
 * order. On Saturday and Sunday, onCreate only shows a closed dialog. On other days it starts
 * GetChefsTask, which fetches chefs for the saved latitude and longitude. populateListView then
 * flattens their items into the list and closes ordering from 15:00. Nothing in this class adds to
 * orders. checkIfMultipleChefs, public like the orders map, reacts to it with a one-time banner
 * when orders span several chefs. Tapping the bottom bar sends orders and the displayed total to
 * PlaceOrderActivity once its checks pass.
 */
package com.garrelin.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.adapters.ChefsMenuAdapter;
import com.garrelin.android.models.Chef;
import com.garrelin.android.models.Item;
import com.garrelin.android.models.Order;
import com.garrelin.android.utils.APIProcessor;
import com.garrelin.android.utils.Constants;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChefsMenuActivity extends BaseDrawerActivity {

    private ProgressDialog progressDialog;
    private StickyListHeadersListView menuListView;
    private RelativeLayout bottomRelativeLayout;
    public TextView totalTextView;
    public TextView totalPriceTextView;
    private TextView checkoutTextView;
    private TextView deliverTimeTextView;
    private TextView multipleChefsTextView;
    /**
     * Set to 0 in onCreate; checkout sends the text of totalPriceTextView, not this number.
     */
    public int totalPrice;
    private ImageView rupeeImageView;
    /**
     * Its values carry a chef id that checkIfMultipleChefs compares; stays null on weekends.
     */
    public HashMap<String, Order> orders;
    private ArrayList<Item> items;
    /**
     * Null until GetChefsTask returns a non-empty list, which the checkout click checks first.
     */
    private ArrayList<Chef> chefs;
    private ChefsMenuActivity activity;
    /**
     * Captured once in onCreate, so the 15:00 check in populateListView uses the time the screen
     * opened, not the time the list arrived.
     */
    private Calendar calendar;
    /**
     * Only populateListView sets it; once true it blocks checkout.
     */
    private boolean isTimeOver;
    /**
     * Keeps the multiple-chefs banner to at most one showing per activity instance.
     */
    private boolean isDialogShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getClass().getName();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.chefs_menu_activity_layout, frameLayout, false);
        frameLayout.addView(activityView);
        bottomRelativeLayout = (RelativeLayout) activityView.findViewById(R.id.bottom_relative_layout);
        totalTextView = (TextView) activityView.findViewById(R.id.total_text_view);
        totalPriceTextView = (TextView) activityView.findViewById(R.id.total_price_text_view);
        rupeeImageView = (ImageView) activityView.findViewById(R.id.rupee_image_view);
        checkoutTextView = (TextView) activityView.findViewById(R.id.checkout_text_view);
        this.totalPrice = 0;
        Picasso.with(this).load(R.drawable.rupee_symbol).fit().into(rupeeImageView);
        isTimeOver = false;
        calendar = Calendar.getInstance(Locale.getDefault());
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // On Saturday or Sunday, items, orders, the list and the checkout listener are all left
        // unset, so tapping the bottom bar does nothing.
        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
            showWeekendDialog();
        } else {
            items = new ArrayList<>();
            orders = new HashMap<>();
            activity = this;
            menuListView = (StickyListHeadersListView) activityView.findViewById(R.id.menu_list);
            menuListView.setFitsSystemWindows(true);
            menuListView.setDivider(null);

            new GetChefsTask().execute();

            bottomRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: chefs loaded, ordering open, cart not empty, then
                    // checkout. For example, a tap at 15:30 with dishes selected still gets the 3
                    // PM toast, because isTimeOver is tested before orders.
                    if (chefs == null) {
                        Toast.makeText(activity, "No chefs here", Toast.LENGTH_SHORT).show();
                    } else if (chefs.size() < 0) {
                        Toast.makeText(activity, "No chefs here", Toast.LENGTH_SHORT).show();
                    } else if (isTimeOver) {
                        Toast.makeText(activity, "Orders can only be placed till 3 PM. Do visit us tomorrow", Toast.LENGTH_SHORT).show();
                    } else if (orders.isEmpty()) {
                        Toast.makeText(activity, "Quickly select your favorite dish and proceed for hassle free order", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent goToPlaceOrderActivityIntent = new Intent(activity, PlaceOrderActivity.class);
                        // The HashMap goes as a Serializable extra; the total is sent as the
                        // trimmed text shown on screen.
                        goToPlaceOrderActivityIntent.putExtra("orders", orders);
                        goToPlaceOrderActivityIntent.putExtra("totalPrice", totalPriceTextView.getText().toString().trim());
                        startActivity(goToPlaceOrderActivityIntent);
                    }
                }
            });

            deliverTimeTextView = (TextView) activityView.findViewById(R.id.deliver_time_text_view);
            multipleChefsTextView = (TextView) activityView.findViewById(R.id.multiple_chefs_text_view);
            // Moves the banner 1000 px above its place and only then makes it visible, so it stays
            // out of sight until checkIfMultipleChefs slides it back to 0.
            multipleChefsTextView.animate().translationY(-1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    multipleChefsTextView.setVisibility(View.VISIBLE);
                }
            });

            isDialogShown = false;
        }//not weekend ends
    }

    /**
     * Needs at least two orders before it collects chef ids. Two orders from chef A give a set of
     * size 1 and nothing happens. Orders from A and B give size 2 and the banner slides in.
     */
    public void checkIfMultipleChefs() {
        if (!isDialogShown && orders.values().size() >= 2) {
            Set<String> chefIdsSet = new HashSet<>();
            for (Order order : orders.values()) {
                chefIdsSet.add(order.getChefId());
            }
            if (chefIdsSet.size() > 1) {
                // Set before the animation starts, so further calls while it runs do not start it
                // again.
                isDialogShown=true;
                multipleChefsTextView.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Once the slide-in ends, the banner stays for 8000 ms, then slides back
                        // up 1000 px.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                multipleChefsTextView.animate().translationY(-1000);
                            }
                        }, 8000);
                    }
                });
            }

        }
    }

    /**
     * Neither back nor an outside touch can cancel it, so only onPostExecute or onDestroy dismiss
     * it. GetChefsTask relies on this to tell whether the screen is still alive.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(baseDrawerActivity);
        progressDialog.setMessage(getString(R.string.getting_chefs));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected void onDestroy() {
        // A request still running must not leave its dialog on this window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The Okay button only closes the dialog; the screen stays without a list.
     */
    private void showWeekendDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Is it already Monday?")
                .setMessage("Our home chefs serve only from Monday to Friday. Do come back on Monday ")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .show();
    }

    /**
     * Shown after the list loads, so the menu stays browsable while isTimeOver blocks checkout.
     */
    private void showTimeOverDialog() {
        new AlertDialog.Builder(this)
                .setTitle("You are a little late")
                .setMessage("We serve orders only from 12 PM to 3 PM. Do come back tomorrow for a delicious meal")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * "Refer a chef" opens ReferActivity and keeps this screen on the back stack; "Exit" opens
     * GoogleMapActivity and finishes this one.
     */
    private void showNoChefsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Search is on for home chefs")
                .setMessage("CBM is still looking for super moms in this area. Help us spread the word")
                .setPositiveButton("Refer a chef", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent referIntent = new Intent(baseDrawerActivity, ReferActivity.class);
                        startActivity(referIntent);
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToMapActivityIntent = new Intent(baseDrawerActivity, GoogleMapActivity.class);
                        startActivity(goToMapActivityIntent);
                        finish();
                    }
                })
                .show();
    }


    /**
     * Flattens every chef's items into one list in chef order, setting each item's chef so every
     * row carries its owner.
     */
    private void populateListView() {
        Log.i("Gen", "Populate list view called");
        for (Chef chef : chefs) {
            for (Item item : chef.getItems()) {
                item.setChef(chef);
                items.add(item);
            }
        }

        ChefsMenuAdapter chefsMenuAdapter = new ChefsMenuAdapter(activity, items);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(chefsMenuAdapter);
        // The menu adapter is wrapped first for fade-in and then in the sticky-header decorator,
        // which receives the list view before it becomes the adapter.
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(alphaInAnimationAdapter);
        stickyListHeadersAdapterDecorator.setStickyListHeadersListView(menuListView);
        menuListView.setAdapter(stickyListHeadersAdapterDecorator);
        chefsMenuAdapter.notifyDataSetChanged();

        // HOUR_OF_DAY runs 0 to 23, so 15 means 15:00 onward; at 14:59 the hour is 14 and ordering
        // stays open.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 15) {
            showTimeOverDialog();
            isTimeOver = true;
        }
    }

    private float convertDpToPixels(int dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chefs_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result;
        int id = item.getItemId();
        // The location item finishes this screen, returning to whatever started it.
        if (id == R.id.menu_location) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    private class GetChefsTask extends AsyncTask<Void, Void, List<Chef>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected List<Chef> doInBackground(Void... params) {
            List<Chef> chefs;
            try {
                chefs = APIProcessor.getChefsMenu(sharedPreferenceManager.getString(Constants.LATITUDE_KEY), sharedPreferenceManager.getString(Constants.LONGITUDE_KEY));
            } catch (Exception e) {
                e.printStackTrace();
                chefs = null;
            }
            return chefs;
        }

        @Override
        protected void onPostExecute(List<Chef> chefsArrayList) {
            super.onPostExecute(chefsArrayList);
            // onDestroy has already dismissed it when the screen went away, so nothing is shown
            // on a destroyed window.
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
            if (chefsArrayList == null) {
                Toast.makeText(baseDrawerActivity, "Unable to buzz home chefs. Please check your network connection", Toast.LENGTH_SHORT).show();
            } else if (chefsArrayList.size() == 0) {
                showNoChefsDialog();
            } else {
                // A fresh list is built here, so chefs becomes non-null only after a non-empty
                // result.
                chefs = new ArrayList<>();
                for (Chef chef : chefsArrayList) {
                    chefs.add(chef);
                    Log.i("TAG", "The items count is " + chef.getItems().size() + " and chef name is " + chef.getName());
                }
                populateListView();
                // After 5000 ms the delivery-time text moves up 200 px while fading out and is
                // removed, then the list slides back to translation 0.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deliverTimeTextView.animate().translationY(-200).alpha(0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                deliverTimeTextView.setVisibility(View.GONE);
                                menuListView.animate().translationY(0);
                            }
                        });
                    }
                }, 5000);
            }
        }
    }
}
