/*
 * Lets the user view and change their birth date through a date picker limited to ages between 17
 * and 90. It first asks the server whether a change is allowed or already pending, and onResult
 * then shows the picker, a pending notice with a cancel button, or an already-changed notice.
 * Saving or cancelling sends another request, and any result other than the birth-date lookup
 * closes the screen.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ChangeBirthdateActivity extends ProgressBaseActivity {
    private TextView titleText;
    private DatePicker datePicker;
    private Button cancelButton;
    private MenuItem saveMenuItem;
    /**
     * Starts true and becomes false once the server reports a pending change or that a change is
     * no longer allowed; from then on Save only closes the screen.
     */
    private boolean canChangeBirthdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_birthdate_layout);

        setActionBarTitle(getString(R.string.signup_birthday));
        enableHomeUp();

        titleText = (TextView)findViewById(R.id.change_birth_date_txt);
        datePicker = (DatePicker)findViewById(R.id.birth_date_picker);
        cancelButton = (Button)findViewById(R.id.cancel_btn);
        
        CancelClickListener cancelClickListener = new CancelClickListener();
        cancelButton.setOnClickListener(cancelClickListener);

        Calendar topDate = Calendar.getInstance();
        // The latest date that can be picked is today's date moved back 17 years, and the
        // earliest, set below, is today's date moved back 90 years.
        topDate.set(Calendar.YEAR, topDate.get(Calendar.YEAR) - 17);

        Calendar botDate = Calendar.getInstance();
        botDate.set(Calendar.YEAR, botDate.get(Calendar.YEAR) - 90);

        datePicker.setMaxDate(topDate.getTimeInMillis());
        datePicker.setMinDate(botDate.getTimeInMillis());

        // The server's reply arrives in onResult, which hides the progress indicator again.
        ApiRequests.getBirthdate(this);
        showProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        saveMenuItem = menu.findItem(R.id.save_btn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }else if(item.getItemId() == R.id.save_btn){
            if(!canChangeBirthdate) finish();
            else {
                // DatePicker months run from 0 to 11, so one is added to send a month from 1 to
                // 12; for example, a month index of 2 is sent as 3.
                ApiRequests.changeBirthday(this, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                showProgress();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        hideProgress();
        // Results for the save and cancel requests land in this else branch and close the screen,
        // whether or not they succeeded.
        if(response.requestType == RequestType.GET_BIRTHDATE){
            if(response.status == ResultStatus.SUCCESS) {
                try {
                    // Three outcomes: the change is allowed and nothing is pending (the picker is
                    // shown), a change is pending (the notice and cancel button are shown), or a
                    // change is no longer allowed (the notice only).
                    if (data.getBoolean("can_change")) {
                        if(!data.getBoolean("pending_change")) {
                            String birthdateStr = data.getString("birth_date");
                            Calendar birthDate = Calendar.getInstance();
                            // The server's date is read as year-month-day; Calendar.MONTH is
                            // zero-based like the picker, so it can be passed straight to
                            // updateDate.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            birthDate.setTime(simpleDateFormat.parse(birthdateStr));
                            datePicker.updateDate(birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH));
                            datePicker.setVisibility(View.VISIBLE);
                            saveMenuItem.setVisible(true);
                        }else{
                            String pendingText = getString(R.string.change_bday_pending) +
                                    "\n\n" + getString(R.string.change_bday_pending2);
                            titleText.setText(pendingText);
                            datePicker.setVisibility(View.GONE);
                            saveMenuItem.setVisible(false);
                            canChangeBirthdate = false;
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        titleText.setText(getString(R.string.change_bday_already_done));
                        datePicker.setVisibility(View.GONE);
                        saveMenuItem.setVisible(false);
                        canChangeBirthdate = false;
                    }
                    titleText.setVisibility(View.VISIBLE);
                } catch (Exception anException) {
                    Crashlytics.logException(anException);
                }
            }
        }else{
            finish();
        }
    }

    @Override
    public String getAuthUrl() {
        return "ChangeBirthdateActivity";
    }

    /**
     * Asks the server to drop the pending change; the reply reaches onResult's else branch, which
     * closes the screen.
     */
    private class CancelClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.cancel_btn){
                ApiRequests.cancelBirthdayChange(ChangeBirthdateActivity.this);
                showProgress();
            }
        }
    }
}
