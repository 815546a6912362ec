/*
 * Shows a form inside the drawer activity's frame for the user's name and phone and a chef's name
 * and phone, then posts them as a chef referral. The refer button runs areAllFieldsEntered and
 * starts ReferChefTask only when every check passes. The task shows a non-cancelable progress
 * dialog, builds and sends the JSON off the main thread, then dismisses the dialog and reports the
 * result with a toast. The form keeps its text after either outcome.
 */
package com.garrelin.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.utils.APIProcessor;

import org.json.JSONObject;

public class ReferActivity extends BaseDrawerActivity {

    private TextView titleTextView;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText chefNameEditText;
    private EditText chefPhoneEditText;
    private Button referButton;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the frame only for layout parameters, then added explicitly into the
        // drawer's content frame.
        View activityView = inflater.inflate(R.layout.refer_activity_layout, frameLayout, false);
        frameLayout.addView(activityView);

        titleTextView = (TextView) activityView.findViewById(R.id.title_text_view);
        nameEditText = (EditText) activityView.findViewById(R.id.name_edit_text);
        phoneEditText = (EditText) activityView.findViewById(R.id.phone_number_edit_text);
        chefNameEditText = (EditText) activityView.findViewById(R.id.chef_name_edit_text);
        chefPhoneEditText = (EditText) activityView.findViewById(R.id.chef_phone_number_edit_text);
        // Records this class name in the inherited currentActivity field.
        currentActivity = this.getClass().getName();
        referButton = (Button) activityView.findViewById(R.id.refer_button);

        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllFieldsEntered()) {
                    new ReferChefTask().execute();
                }
            }
        });

        Typeface typeface = Typeface.createFromAsset(baseDrawerActivity.getAssets(), "fonts/arial.ttf");
        titleTextView.setTypeface(typeface);
    }

    /**
     * Checks the user name, the user phone, the chef name and the chef phone in that order, and
     * toasts only the first problem. Each phone needs non-empty raw text and then at least 10
     * characters after trimming. So "  " passes the empty check but fails with trimmed length 0,
     * and a 9-digit number fails because 9 is under 10.
     */
    private boolean areAllFieldsEntered() {
        boolean allEntered = false;
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter your name" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter your phone number" , Toast.LENGTH_SHORT).show();
        } else if (phoneEditText.getText().toString().trim().length() < 10) {
            Toast.makeText(baseDrawerActivity, "Please enter a valid phone number" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(chefNameEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter chef name" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(chefPhoneEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter chef phone number" , Toast.LENGTH_SHORT).show();
        } else if (chefPhoneEditText.getText().toString().trim().length() < 10) {
            Toast.makeText(baseDrawerActivity, "Please enter a valid chef phone number" , Toast.LENGTH_SHORT).show();
        } else {
            allEntered = true;
        }

        return allEntered;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(baseDrawerActivity);
        progressDialog.setMessage("");
        // Neither an outside touch nor the back key cancels it, so the form stays blocked until
        // onPostExecute dismisses it.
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

    private class ReferChefTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The field text is read when the task runs, and any exception while building or
            // sending the request becomes false.
            Boolean success;
            try {
                JSONObject requestJsonObject = new JSONObject();
                requestJsonObject.put("user_name", nameEditText.getText().toString().trim());
                requestJsonObject.put("user_phone_number", phoneEditText.getText().toString().trim());
                requestJsonObject.put("chef_name", chefNameEditText.getText().toString().trim());
                requestJsonObject.put("chef_phone_number", chefPhoneEditText.getText().toString().trim());
                success = APIProcessor.referChef(requestJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismisses the dialog from onPreExecute before showing the toast for this result.
            progressDialog.dismiss();
            if (!result) {
                Toast.makeText(baseDrawerActivity, "Something went wrong. Please try again" , Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(baseDrawerActivity, "Chef successfully referred" , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
