/*
 * Takes an email address and asks the server to send an email for the forgotten password. The
 * field is pre-filled from the last username when that looks like an email. submitEmail checks the
 * format locally before sending the request and showing the spinner. onResult hides the spinner
 * and, on success, shows either the server's "verrors" text or a confirmation whose button closes
 * the screen.
 */
package com.brireza.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends SimpleMemberActivity {

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password_layout);
        enableHomeUp();

        setActionBarTitle(getString(R.string.forgot_password_btn_txt));

        emailEdit = (EditText) findViewById(R.id.email_edit_text);
        Button sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new SendClickListener());

        // pre-fill the email address
        String lastUsername = AppUtils.getLastUsername(this);
        // Only a stored username containing "@" is copied, so a username such as "abc" leaves the
        // field empty.
        if (lastUsername != null && lastUsername.contains("@")) {
            emailEdit.setText(lastUsername);
        }
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send_btn) {
                submitEmail();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    private void submitEmail() {
        String email = emailEdit.getText().toString();

        // Invalid addresses never reach the server; they get an error dialog instead.
        if (AppUtils.isValidEmail(email)) {
            ApiRequests.requestEmailVerification(this, email);
            showProgress();
        } else {
            AppUtils.showConfirmDialog(this, getString(R.string.invalid_email_address),
                    null, getString(R.string.ok_txt), null);
        }
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        hideProgress();

        // Non-success statuses show nothing beyond hiding the spinner.
        if (response.status == ResultStatus.SUCCESS) {
            String errors = null;
            // A null json skips parsing, so errors stays null and the success message is shown.
            if (json != null) {
                try {
                    errors = json.getString("verrors");
                    errors = AppUtils.replaceBreaks(errors);
                } catch (JSONException ex) {
                    // A response without a "verrors" string also ends up here, logging the
                    // exception and falling back to the success message.
                    AppUtils.logException(ex);
                }
            }

            if (errors != null) {
                // The screen stays open after errors so the address can be corrected.
                AppUtils.showConfirmDialog(this, errors,null,
                        getString(R.string.ok_txt), null);
            } else {
                // show a message and close the screen on OK
                AppUtils.showConfirmDialog(this,
                        getString(R.string.forgot_email_sent),
                        getString(R.string.ok_txt), null,
                        new DialogInterface.OnClickListener() {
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
        return "ForgotPasswordActivity";
    }
}
