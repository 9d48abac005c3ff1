/*
 * Shows where the confirmation email was sent and lets the user change the address or request
 * another email. isRegister, read from the "is_register" extra, switches the title and adds a menu
 * whose continue item opens RegisterDoneActivity. A location-data request is sent on creation with
 * the spinner shown. onResult hides the spinner for every response but acts only on a successful
 * resend, confirming with a dialog and greying out the resend button. A changed address comes back
 * through onActivityResult with request code 0.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.helper.SessionManager;

import org.json.JSONObject;

public class EmailValidationActivity extends ProgressBaseActivity {
    private Button resendButton;
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_validation_layout);

        enableHomeUp();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Missing extras and a missing key both give false.
        isRegister = extras != null && extras.getBoolean("is_register");

        // are we immediately following registration?
        if (isRegister) {
            setActionBarTitle(getString(R.string.signup));
        }

        showEmailDescription();

        Button changeEmailButton = (Button)findViewById(R.id.change_email_btn);
        resendButton = (Button)findViewById(R.id.resend_email_btn);

        ButtonClickListener clickListener = new ButtonClickListener();
        changeEmailButton.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);

        ApiRequests.getLocationData(this);

        // The spinner covers the location request, whose result reaches onResult like any other
        // response.
        showProgress();
    }

    @SuppressLint("SetTextI18n")
    private void showEmailDescription() {
        TextView descriptionText = (TextView)findViewById(R.id.description_txt);
        String email = SessionManager.getEmail(this);
        // The address is re-read from SessionManager on each call, which is how a change made in
        // ChangeEmailActivity appears here.
        descriptionText.setText(getString(R.string.confirm_letter_sent)
                + ":\n" + email);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Only the registration flow gets the continue menu; otherwise the base activity builds
        // the menu.
        if (isRegister) {
            getMenuInflater().inflate(R.menu.register_menu, menu);
            AppUtils.initMenu(getContext2(), menu);

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.continue_item) {
            // This screen stays on the back stack under RegisterDoneActivity.
            openRegisterDone();
            return true;
        }

        return false;
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the one used when launching ChangeEmailActivity; other codes go to the base
        // class.
        if (requestCode == 0) { // change email request
            // A cancelled change leaves the old text untouched.
            if (resultCode == RESULT_OK) {
                showEmailDescription();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the register done activity. **/
    private void openRegisterDone() {
        startActivity(new Intent(this, RegisterDoneActivity.class));
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        hideProgress();

        // The location-data response also arrives here, and it only hides the spinner.
        if (response.requestType == RequestType.VALIDATE_RESEND) {
            if (response.status == ResultStatus.SUCCESS) {
                AppUtils.showConfirmDialog(this,
                        getString(R.string.conflink_resent),
                        null,
                        getString(R.string.ok_txt), null);

                // Disabling the button limits the user to one successful resend per instance of
                // this screen.
                resendButton.setEnabled(false);
                resendButton.setTextColor(ContextCompat.getColor(this,
                        R.color.grey_btn_text_color));
            }
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.change_email_btn) {
                Intent changeIntent = new Intent(EmailValidationActivity.this,
                        ChangeEmailActivity.class);
                changeIntent.putExtra("is_registering", true);
                startActivityForResult(changeIntent, 0); // we want the result
            } else if (v.getId() == R.id.resend_email_btn) {
                ApiRequests.resendValidation(EmailValidationActivity.this);
                showProgress();
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "EmailValidationActivity";
    }
}
