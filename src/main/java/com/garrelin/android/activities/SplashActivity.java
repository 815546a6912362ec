/*
 * Shows a full-screen splash image, then after five seconds opens GoogleMapActivity if a network
 * is available, or otherwise shows a dialog that cannot be cancelled and offers the system
 * settings. Pressing the settings button sets wentToInternet, so each later onResume repeats the
 * same network check and either opens the map or asks again. settingAlertboxStatus stops a second
 * dialog from opening while one is already up. The pending five-second task lives on handler, and
 * onDestroy removes it so it cannot start the map after the activity is gone.
 */
package com.garrelin.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.garrelin.android.R;
import com.garrelin.android.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    Activity activity;
    ImageView imageView;
    private AlertDialog.Builder settingAlertbox;
    /**
     * True from just before the dialog is shown until its dismiss or cancel listener clears it;
     * while true, showEnableInternetAlertDialog returns at once.
     */
    private boolean settingAlertboxStatus = false;
    /**
     * Set only by the dialog's settings button and never cleared here, so every onResume after
     * that visit checks the network again.
     */
    private boolean wentToInternet = false;
    /**
     * Holds the five-second task, which onDestroy removes when the user leaves before it runs.
     */
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is registered before the layout is set, so failures during the rest of
        // startup are reported too.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_layout);

        activity = this;

        imageView = (ImageView) findViewById(R.id.splash_image_view);

        // fit() scales the splash drawable to the ImageView's measured size, which makes Picasso
        // wait until the view has been laid out.
        Picasso.with(activity).load(R.drawable.splash_screen).fit().into(imageView);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        // Hiding the action bar lets the splash image fill the screen.
        actionBar.hide();

        handler = new Handler();
        // The task runs on the main thread after 5000 ms; finish() removes the splash from the
        // back stack, so Back from the map does not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, GoogleMapActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showEnableInternetAlertDialog(activity, true);
                }
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from settings opens the map once a network is on, and asks again otherwise.
        if (wentToInternet && Utils.isNetworkAvailable(activity)) {
            Intent intent = new Intent(activity, GoogleMapActivity.class);
            startActivity(intent);
            finish();
        } else if (wentToInternet) {
            showEnableInternetAlertDialog(activity, true);
        }
    }

    @SuppressLint("NewApi")
    public void showEnableInternetAlertDialog(final Activity activity, final boolean finish) {
        if (activity == null || settingAlertboxStatus)
            return;

        // The NewApi suppression covers this themed builder; the dismiss listener, which exists
        // from API 17, is guarded separately below.
        settingAlertbox = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        settingAlertbox.setTitle("No Internet");

        String message = "Seems like you are not connected to internet. Please try again later!";
        settingAlertbox.setMessage(message);


        // Back and outside touches do not close the dialog, so the user has to choose one of the
        // two buttons.
        settingAlertbox.setCancelable(false);

        settingAlertbox.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                activity.startActivity(i);
                dialog.dismiss();
                // The flag is set as settings opens, so the onResume that follows the return from
                // settings runs the network check.
                wentToInternet = true;
            }
        });

        settingAlertbox.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    activity.finish();
                }
                dialog.dismiss();
            }
        });

        settingAlertbox.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the first press of the search key is swallowed, which keeps that key from
                // acting while the dialog is up.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true; // Consume the event
                } else {
                    return false; // Propagate the event
                }
            }
        });

        // Builder.setOnDismissListener exists from API 17; on older versions only the cancel
        // listener below resets the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settingAlertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    settingAlertboxStatus = false;

                }
            });
        }

        settingAlertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                settingAlertboxStatus = false;

            }
        });
        // The flag is raised before show(), so any call that arrives while the dialog is up
        // returns early.
        settingAlertboxStatus = true;
        settingAlertbox.show();
    }
}
