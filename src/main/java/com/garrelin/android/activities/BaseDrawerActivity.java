/*
 * Builds the drawer frame that the app's screens share. onCreate inflates base_drawer_layout,
 * fills the drawer list from the drawer_items string array and maps each row, by position, to the
 * screen at the same index of DRAWER_ACTIVITIES. Tapping a row closes the drawer and starts that
 * screen, unless its class name equals currentActivity, which subclasses set. The
 * ActionBarDrawerToggle links the action-bar home button to the drawer: onPostCreate syncs its
 * indicator, and onOptionsItemSelected lets it take the home tap before the default handling.
 */
package com.garrelin.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrelin.android.R;
import com.garrelin.android.utils.SharedPreferenceManager;

/**
 * A screen inside the navigation drawer: subclasses inflate their view into R.id.activity_frame
 * and set currentActivity to their class name, so the drawer entry of the open screen opens
 * nothing new.
 */
public class BaseDrawerActivity extends AppCompatActivity {

    /**
     * The drawer's screens, in the order of the drawer_items names.
     */
    private static final Class<?>[] DRAWER_ACTIVITIES = {ChefsMenuActivity.class, ReferActivity.class,
            PartyOrdersActivity.class, HelloHumanActivity.class, AboutUsActivity.class, DeliverActivity.class};

    /**
     * Holds this activity so that the anonymous click listener can pass it as the Intent's
     * context, since `this` inside the listener is the listener.
     */
    protected BaseDrawerActivity baseDrawerActivity;
    protected String currentActivity;
    protected SharedPreferenceManager sharedPreferenceManager;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_drawer_layout);
        baseDrawerActivity = this;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerListView = (ListView) findViewById(R.id.drawer_list_view);
        drawerListView.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, getResources().getStringArray(R.array.drawer_items)));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerListView);
                // The position indexes DRAWER_ACTIVITIES directly, so drawer_items may hold no
                // more entries than that array. If a subclass never sets currentActivity, it stays
                // null and every row starts a screen, including the one already open.
                if (!DRAWER_ACTIVITIES[position].getName().equals(currentActivity)) {
                    startActivity(new Intent(baseDrawerActivity, DRAWER_ACTIVITIES[position]));
                }
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button whose taps the toggle handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity has restored its state, so the indicator matches whether the
        // drawer came back open or closed.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
