/*
 * Shows the delivery information screen in the frame supplied by BaseDrawerActivity. It inflates
 * deliver_activity_layout into activity_frame, applies the Arial font from assets to the text, and
 * stores its class name in currentActivity.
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

public class DeliverActivity extends BaseDrawerActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.deliver_activity_layout, frameLayout, false);
        frameLayout.addView(activityView);
        TextView textView = (TextView)activityView.findViewById(R.id.deliver_text_view);
        // Typeface.createFromAsset throws if fonts/arial.ttf is absent from the assets folder, so
        // this path must match the bundled file.
        Typeface typeface = Typeface.createFromAsset(baseDrawerActivity.getAssets(), "fonts/arial.ttf");
        textView.setTypeface(typeface);
        currentActivity=getClass().getName();
    }
}
