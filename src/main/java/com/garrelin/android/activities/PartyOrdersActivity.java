/*
 * Shows a form inside the drawer activity's frame where the user enters a name, a phone number and
 * an event date, then posts them as a party order. The date field is filled only from a date
 * picker, which writes into the shared myCalendar. updateLabel shows that day, and
 * getCorrectFormat later reads the same calendar when the request is built. The submit button runs
 * areAllFieldsEntered first. Only when every check passes does it start PostPartyOrderTask, which
 * shows a blocking progress dialog, sends the JSON off the main thread and reports the outcome
 * with a toast.
 */
package com.garrelin.android.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelin.android.R;
import com.garrelin.android.utils.APIProcessor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class PartyOrdersActivity extends BaseDrawerActivity {

    private TextView titleTextView;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText dateEditText;
    private Button submitButton;

    /**
     * Millisecond time of the picked day, written by updateLabel together with the visible text;
     * it stays null until a date is chosen.
     */
    private Long timestamp;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with the frame only for its layout parameters (attach is false),
        // then added by hand so it sits inside the drawer activity's content frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.party_orders_activity_layout, frameLayout, false);
        frameLayout.addView(activityView);

        // Records this class name in the inherited currentActivity field.
        currentActivity = this.getClass().getName();

        titleTextView = (TextView) activityView.findViewById(R.id.title_text_view);
        nameEditText = (EditText) activityView.findViewById(R.id.name_edit_text);
        phoneEditText = (EditText) activityView.findViewById(R.id.phone_number_edit_text);
        dateEditText = (EditText) activityView.findViewById(R.id.date_edit_text);
        submitButton = (Button) activityView.findViewById(R.id.submit_button);
        // With no input type the field takes no typed text, so its content comes only from the
        // date picker through updateLabel.
        dateEditText.setInputType(InputType.TYPE_NULL);

        Typeface typeface = Typeface.createFromAsset(baseDrawerActivity.getAssets(), "fonts/arial.ttf");
        titleTextView.setTypeface(typeface);

        // Starts at the current time, so the picker opens on today until the user picks a day;
        // after that the picked day stays here for later formatting.
        myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // without adjustment.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        dateEditText.requestFocus();

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on whatever the calendar holds, so a second tap reopens it at
                // the day chosen before.
                new DatePickerDialog(baseDrawerActivity, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; a failing check has already shown its
                // own toast.
                if (areAllFieldsEntered()) {
                    new PostPartyOrderTask().execute();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order, toasts only the first problem found and returns true
     * only when all pass. The empty check uses the raw text while the length check trims it, so a
     * phone of only spaces passes the first test and fails the second. "12345" fails because 5 is
     * under 10. The date only has to be non-empty, which holds once the picker has been used.
     */
    private boolean areAllFieldsEntered() {
        boolean allEntered = false;
        if (TextUtils.isEmpty(nameEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter your name" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please enter your phone number" , Toast.LENGTH_SHORT).show();
        } else if (phoneEditText.getText().toString().trim().length() < 10) {
            Toast.makeText(baseDrawerActivity, "Please enter a valid phone number" , Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dateEditText.getText().toString())) {
            Toast.makeText(baseDrawerActivity, "Please choose date" , Toast.LENGTH_SHORT).show();
        } else {
            allEntered = true;
        }

        return allEntered;
    }

    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        // The displayed form is month/day/year, using the default locale.
        dateEditText.setText(sdf.format(myCalendar.getTime()));
        timestamp = myCalendar.getTimeInMillis();
    }

    /**
     * Formats the same calendar as year/month/day for the request, which differs from the
     * month-first text shown in the field.
     */
    private String getCorrectFormat(){
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        return sdf.format(myCalendar.getTime());
    }

    Calendar myCalendar;

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(baseDrawerActivity);
        progressDialog.setMessage("");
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

    private class PostPartyOrderTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception, from building the JSON or from the network call, becomes false, so
            // onPostExecute always receives a value.
            Boolean success;
            try {
                JSONObject requestJsonObject = new JSONObject();
                requestJsonObject.put("user_name", nameEditText.getText().toString().trim());
                requestJsonObject.put("user_phone_number", phoneEditText.getText().toString().trim());
                // The date is sent in the year-first form from getCorrectFormat, not as the
                // displayed text.
                requestJsonObject.put("date_of_event", getCorrectFormat());
                success = APIProcessor.postPartyOrder(requestJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismisses the dialog created in onPreExecute before reporting the outcome.
            progressDialog.dismiss();
            if (!result) {
                Toast.makeText(baseDrawerActivity, "Something went wrong. Please try again" , Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(baseDrawerActivity, "We will get back to you. Thanks for showing interest." , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
