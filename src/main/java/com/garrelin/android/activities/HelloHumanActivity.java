/*
 * Shows hello_activity_layout inside the activity_frame container of the drawer screen. It sets
 * the title's font from the bundled fonts/arial.ttf asset and records this class name in
 * currentActivity.
 */
package com.garrelin.android.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrelin.android.R;

public class HelloHumanActivity extends BaseDrawerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout= (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false still applies the frame's layout params; addView then
        // attaches the view.
        View activityView= inflater.inflate(R.layout.hello_activity_layout, frameLayout,false);
        frameLayout.addView(activityView);
        TextView titleTextView= (TextView) activityView.findViewById(R.id.title_text_view);
        Typeface typeface= Typeface.createFromAsset(baseDrawerActivity.getAssets(), "fonts/arial.ttf");
        titleTextView.setTypeface(typeface);

        currentActivity= this.getClass().getName();
    }

}
