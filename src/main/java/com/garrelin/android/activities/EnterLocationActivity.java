/*
 * Lets the user type a place name, fetches autocomplete suggestions for it and hands the chosen
 * one back to the activity that started it. Each edit of the search box runs afterTextChanged. At
 * two or more trimmed characters it calls getLocationPredictions, which queues a Volley GET to the
 * Places autocomplete endpoint. The JSON reply goes to getPredictions, which fills resultList with
 * each prediction's description and calls setupListView. Tapping a row returns that description
 * under the "address" extra with result code 100 and finishes the activity.
 */
package com.garrelin.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.garrelin.android.R;
import com.garrelin.android.utils.Constants;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterLocationActivity extends AppCompatActivity {

    private ActionBar actionbar;
    /**
     * Holds this instance so the anonymous listeners can pass it, or show toasts on it, as a
     * Context; it is set in onCreate.
     */
    public EnterLocationActivity enterLocationActivity;
    /**
     * Static, and assigned the runtime class name in each onCreate, so it is null until an
     * instance has been created.
     */
    private static String TAG;
    private static AsyncHttpClient client = new AsyncHttpClient();
    private EditText searchEditText;
    private ListView predictionsListView;
    /**
     * Descriptions from the latest autocomplete reply, in reply order. Each reply replaces it with
     * a new list, and the row click listener reads it by position.
     */
    private ArrayList<String> resultList;
    /**
     * Sent as the result code with the chosen address; GoogleMapActivity uses the same value 100
     * as its request code.
     */
    private int RESULT_LOCATION=100;
    /**
     * One queue for all of this screen's requests, made on the first query and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_location_activity);
        setupActionBar();
        // Must be assigned before setupSearchText, because the text watcher passes this field to
        // getLocationPredictions.
        enterLocationActivity=  this;
        TAG= this.getClass().getName();
        searchEditText= (EditText) findViewById(R.id.search_edit_text);
        predictionsListView= (ListView) findViewById(R.id.predictions_list_view);
        setupSearchText();
    }







    /**
     * Puts the inflated action_bar_view on a white bar in place of the title and shows the up
     * arrow. Pressing the arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    protected void setupActionBar(){
        actionbar= getSupportActionBar();
        assert actionbar!=null;
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // MATCH_PARENT in both directions with CENTER_HORIZONTAL gravity centres the custom view
        // across the whole bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        View actionBarView= LayoutInflater.from(this).inflate(R.layout.action_bar_view, null);
        actionbar.setCustomView(actionBarView, layoutParams);
        actionbar.setDisplayShowCustomEnabled(true);
    }

    private void setupSearchText(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field rather than editable and trims it, so surrounding spaces do not
                // count toward the minimum; for example " a " is one character and clears the
                // list.
                String input= searchEditText.getText().toString().trim();
                // Every qualifying edit sends a new request. Replies are not matched to the text
                // that caused them, so whichever arrives last decides what the list shows.
                if(input.length()>=2){
                    Log.i(TAG, "Get Location Prediction");
                    getLocationPredictions(enterLocationActivity, input);
                }else{
                    // Detaching the adapter empties the list while the query is too short.
                    predictionsListView.setAdapter(null);
                }
            }
        });


    }

    /**
     * Builds the autocomplete URL from the encoded query and the key kept in string resources.
     * Success hands the reply to getPredictions as text; failure only shows a toast.
     */
    public void getLocationPredictions(Context context, String locationQuery){
        // The query is user text and must not alter the request's other parameters
        String encodedQuery;
        try {
            encodedQuery = URLEncoder.encode(locationQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it falls back to the raw text.
            encodedQuery = locationQuery;
        }
        // Passing a null body makes this JsonObjectRequest a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Constants.MAPS_API_URL+"/place/autocomplete/json?"+"input="+encodedQuery+"&key="+context.getResources().getString(R.string.google_autocomplete_key), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        getPredictions(response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(enterLocationActivity, "Unable to get locations", Toast.LENGTH_SHORT).show();
                    }
                });

        if (requestQueue == null) {
            requestQueue= Volley.newRequestQueue(this);
        }
        requestQueue.add(jsObjRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Parses the reply again from its string form and copies each prediction's description into a
     * fresh resultList, then rebuilds the list. A reply without a predictions array or a
     * description throws JSONException, which is only printed, so the previous list stays on
     * screen.
     */
    public void getPredictions(String responseString){
        try {
            Log.i("TAG", "Response json is " + responseString);
            JSONObject responseJson = new JSONObject(responseString);
            JSONArray predictionsJsonArray = responseJson.getJSONArray("predictions");
            // Sized to the array, so an empty predictions array gives an empty list and an empty
            // ListView.
            resultList= new ArrayList<String>(predictionsJsonArray.length());
            for (int i=0;i<predictionsJsonArray.length();i++){
                JSONObject predictionObject= predictionsJsonArray.getJSONObject(i);
                Log.i("Address", predictionObject.getString("description"));

                resultList.add(predictionObject.getString("description"));
            }
            setupListView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupListView(){
        predictionsListView.setAdapter(null);
        // The new adapter wraps the current resultList, the same list the click listener reads, so
        // position i always maps to the row that was shown.
        predictionsListView.setAdapter(new PredictionsAdapter(this, resultList));
        predictionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns the tapped description under the "address" key; GoogleMapActivity
                // geocodes it in onActivityResult.
                Intent intent= new Intent();
                intent.putExtra("address",resultList.get(i));
                setResult(RESULT_LOCATION, intent);
                finish();
            }
        });
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        // The up arrow finishes without setResult, so the caller gets a cancelled result with no
        // data.
        if(item.getItemId()== android.R.id.home){
            this.finish();
            flag=true;
        }else{
            flag=  super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Adapts a list of descriptions to rows of predictions_layout; item ids are simply positions.
     */
    private class PredictionsAdapter extends BaseAdapter{
        ArrayList<String> resultList;
        LayoutInflater layoutInflater;
        public PredictionsAdapter(Context context, ArrayList<String> resultList){
            this.resultList= resultList;
            this.layoutInflater= LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int i) {
            return resultList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View rowView;
            // Reuses a recycled row when the ListView offers one and inflates only when none
            // exists; the text is set on both paths.
            if(convertView==null){
                 rowView= layoutInflater.inflate(R.layout.predictions_layout, null);
            }else{
                rowView= convertView;
            }
            TextView predictionsTextView= (TextView) rowView.findViewById(R.id.prediction_text_view);
            predictionsTextView.setText(resultList.get(i));
            return rowView;
        }
    }
}
