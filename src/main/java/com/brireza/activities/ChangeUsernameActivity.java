/*
 * Lets the user request a new username, or cancel a request still pending, with the server
 * deciding which is possible. onCreate shows the current username from the session and asks
 * whether a change is allowed. The reply reveals either the change form with an info text, or a
 * pending note plus a cancel button when has_change is true. Submitting sends the typed name;
 * validation errors show in a dialog that keeps the screen open, while a reply text shows a dialog
 * that closes it on OK.
 */
package com.brireza.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeUsernameActivity extends SimpleMemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_username_layout);
        setActionBarTitle(getString(R.string.change_your_username));
        enableHomeUp();

        ((TextView) findViewById(R.id.username)).setText(SessionManager.getUsername(this));

        ButtonClickListener listener = new ButtonClickListener();
        findViewById(R.id.submit_btn).setOnClickListener(listener);
        findViewById(R.id.cancel_btn).setOnClickListener(listener);

        // Only the reply to this request makes change_wrapper, info_wrapper or pending_wrapper
        // visible.
        ApiRequests.canChangeUsername(this);
    }

    private void submitUsername() {
        showProgress();
        // The text is sent as typed, including empty input; the server's verrors reply reports
        // what it rejects.
        String newUsername = ((TextView) findViewById(R.id.username_new)).getText().toString();
        ApiRequests.changeUsername(this, newUsername);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        hideProgress();

        // A non-success reply is dropped after hiding progress, so a failed submit or cancel
        // leaves the screen open with no message.
        if (response.status != ResultStatus.SUCCESS)
            return;

        if (response.requestType == RequestType.BA_SERVICE_CAN_USERNAME_CHANGE) {
            try {
                boolean canChange = data.getBoolean("can_change");
                if (canChange) {
                    findViewById(R.id.change_wrapper).setVisibility(View.VISIBLE);
                    findViewById(R.id.info_wrapper).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.info)).setText(data.getString("text"));
                } else {
                    findViewById(R.id.pending_wrapper).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.pending_note)).setText(data.getString("text"));
                    // getBoolean throws if has_change is absent; the catch below logs it after the
                    // pending note has already been set.
                    if (data.getBoolean("has_change")) {
                        findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                CrashLogger.logUserProfile(e);
            }

        } else if (response.requestType == RequestType.BA_SERVICE_CANCEL_USERNAME_CHANGE) {
            finish();

        } else if (response.requestType == RequestType.BA_SERVICE_USERNAME_CHANGE) {
            String msg = null;
            try {
                // Errors come from response.data while the success text comes from data. With
                // verrors ["taken","too short"] only "taken" is shown after replaceBreaks, and the
                // return keeps the screen open so the user can edit and resubmit.
                if (response.data != null && response.data.has("verrors")) {
                    JSONArray errors = response.data.getJSONArray("verrors");
                    // An empty verrors array skips the dialog and falls through to finish() below
                    // without a message.
                    if (errors != null && errors.length() != 0) {
                        msg = errors.getString(0);
                        AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(msg), null, getString(R.string.ok_txt), null);
                        return;
                    }
                } else {
                    if (data.has("text")) {
                        msg = data.getString("text");
                        // finish runs only when the dialog's button is pressed, so the server text
                        // stays readable first.
                        AppUtils.showConfirmDialog(this, msg, getString(R.string.ok_txt), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        return;
                    }
                }
            } catch (Exception e) {
                CrashLogger.logUserProfile(e);
            }

           // Reached when the reply has neither usable errors nor text, or parsing threw; the
           // screen closes silently.
           finish();
        }
    }

    @Override
    public String getAuthUrl() {
        return "ChangeUsernameActivity";
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.submit_btn) {
                submitUsername();
            } else if (v.getId() == R.id.cancel_btn) {
                // The success reply to this request finishes the screen in onResult.
                ApiRequests.cancelUsernameChange(ChangeUsernameActivity.this);
                showProgress();
            }
        }
    }
}
