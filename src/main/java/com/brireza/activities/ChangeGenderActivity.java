/*
 * Lets the user switch the gender kept in the session between male and female, but only after the
 * server says a change is allowed. Building the options menu hides the save item and asks the
 * server whether a change is possible. onResult then either reveals the toggles and save item or
 * shows a refusal text. The two toggles act as a pair through one listener that keeps
 * selectedGender in step with the checked toggle and recolours their text. Saving sends "M" or
 * "F", and a successful reply shows a dialog whose button closes the screen.
 */
package com.brireza.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.SessionManager;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGenderActivity extends ProgressBaseActivity {

    private TextView descriptionView;
    private ToggleButton maleToggle;
    private ToggleButton femaleToggle;

    /**
     * Assigned only in onCreateOptionsMenu; onResult uses it when the can-change reply arrives,
     * which works because that request is itself sent from onCreateOptionsMenu.
     */
    private MenuItem saveMenuItem;

    // 0 = male , 1 = female
    private int selectedGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_gender_layout);
        setActionBarTitle(getString(R.string.change_gender));
        enableHomeUp();

        descriptionView = (TextView) findViewById(R.id.change_gender_description);
        maleToggle = (ToggleButton) findViewById(R.id.male_toggle);
        femaleToggle = (ToggleButton) findViewById(R.id.female_toggle);

        // One listener serves both toggles: clicks pick the gender and force the other toggle off,
        // and check changes recolour the text.
        GenderToggleListener toggleListener = new GenderToggleListener();
        maleToggle.setOnCheckedChangeListener(toggleListener);
        femaleToggle.setOnCheckedChangeListener(toggleListener);
        maleToggle.setOnClickListener(toggleListener);
        femaleToggle.setOnClickListener(toggleListener);

        // Only the on-text gets the check mark prefix, so just the checked toggle shows it before
        // its label.
        femaleToggle.setTextOn("✓  " + getString(R.string.i_am_female));
        maleToggle.setTextOn("✓  " + getString(R.string.i_am_male));

        // The listeners are attached before this preselection so setChecked here already applies
        // the checked colour. "F" in any case checks female and sets selectedGender to 1; any
        // other non-null value checks male and leaves the default 0; null checks neither, so
        // saving without a click would send "M".
        String gender = SessionManager.getGender(this);
        if (gender != null) {
            if (gender.equalsIgnoreCase("F")) {
                femaleToggle.setChecked(true);
                selectedGender = 1;

            } else {
                maleToggle.setChecked(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.generic_save_menu, menu);
        saveMenuItem = menu.findItem(R.id.save_btn);
        // Save stays hidden until the server answers can_change true, so nothing can be submitted
        // before the check.
        saveMenuItem.setVisible(false);
        ApiRequests.canChangeGender(this);
        showProgress();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.save_btn) {
            // Maps selectedGender to the server code: 0 gives "M", 1 gives "F".
            ApiRequests.changeGender(this, selectedGender == 0 ? "M" : "F");
            showProgress();
            return true;
        }
        return false;
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        // Progress is hidden for every reply, whatever its type or status.
        hideProgress();
        if (response.requestType == RequestType.CAN_CHANGE_GENDER) {
            if (response.status == ResultStatus.SUCCESS) {
                try {
                    // getBoolean throws JSONException if can_change is missing or not a boolean;
                    // the catch only logs it, so the toggles and save item stay unrevealed.
                    boolean canChange = data.getBoolean("can_change");
                    if (canChange) {
                        descriptionView.setText(R.string.change_gender_text);
                        // This branch is the only place that makes gender_container visible.
                        findViewById(R.id.gender_container).setVisibility(View.VISIBLE);
                        saveMenuItem.setVisible(true);
                    } else {
                        descriptionView.setText(R.string.change_gender_no);
                    }
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                }
            }
        } else if (response.requestType == RequestType.CHANGE_GENDER) {
            // A failed change reply only hides progress and the screen stays open.
            if (response.status == ResultStatus.SUCCESS) {
                AppUtils.showConfirmDialog(this, getString(R.string.change_gender_done), getString(R.string.ok_txt), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "ChangeGenderActivity";
    }

    private class GenderToggleListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public void onClick(View v) {
            // A ToggleButton flips its own checked state before onClick runs, so setChecked(true)
            // re-checks a toggle the user tapped while it was already on, keeping exactly one
            // selected.
            if (v.getId() == R.id.male_toggle) {
                selectedGender = 0;
                maleToggle.setChecked(true);
                femaleToggle.setChecked(false);

            } else if (v.getId() == R.id.female_toggle) {
                selectedGender = 1;
                femaleToggle.setChecked(true);
                maleToggle.setChecked(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs on every check change, including the programmatic setChecked calls in onClick
            // and onCreate: checked gives white text, unchecked gives gender_toggle_color.
            if (isChecked)
                buttonView.setTextColor(ContextCompat.getColor(getContext2(), R.color.white_color));
            else
                buttonView.setTextColor(ContextCompat.getColor(getContext2(), R.color.gender_toggle_color));
        }
    }
}
