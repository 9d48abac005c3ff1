/*
 * Lets the user set a new password. The two fields are checked locally, then both values are sent
 * through changePassword, and the reply is handled in onResult. On success the reply can carry a
 * fatal_message, which is shown. Otherwise the new_password from the reply is stored and a
 * confirmation dialog closes the screen.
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
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.account.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEditActivity extends SimpleMemberActivity {

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_edit_layout);
        setActionBarTitle(getString(R.string.change_pwd));
        enableHomeUp();

        newPasswordField = (EditText) findViewById(R.id.new_pwd_text);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_pwd_text);

        Button submitButton = (Button) findViewById(R.id.change_pwd_btn);
        submitButton.setOnClickListener(new SubmitClickListener());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) { //back
            onBackPressed();
            return true;
        }

        return false;
    }

    private class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.change_pwd_btn) {
                submitPasswordChange();
            }
        }
    }

    /**
     * Checks run in order and only the first failure is shown, so with both fields empty only the
     * new-password message appears.
     */
    private void submitPasswordChange() {
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (newPassword.isEmpty()) {
            AppUtils.showConfirmDialog(this, getString(R.string.new_password_noblank), null, getString(R.string.ok_txt), null);
        } else if (confirmPassword.isEmpty()) {
            AppUtils.showConfirmDialog(this, getString(R.string.con_password_noblank), null, getString(R.string.ok_txt), null);
        } else if (!newPassword.equals(confirmPassword)) {
            AppUtils.showConfirmDialog(this, getString(R.string.new_password_nomatch), null, getString(R.string.ok_txt), null);
        } else {
            ApiRequests.changePassword(PasswordEditActivity.this, newPassword, confirmPassword);
            showProgress();
        }
    }

    @Override
    public void onResult(Response response, JSONObject jObj) {
        hideProgress();
        // A non-success reply only hides the progress indicator.
        if (response.status == ResultStatus.SUCCESS) {
            try {
                // An empty fatal_message counts as no message.
                if (jObj.has("fatal_message") && jObj.getString("fatal_message").length() != 0) {
                    String message = AppUtils.replaceBreaks(jObj.getString("fatal_message"));
                    AppUtils.showConfirmDialog(this, message, null, getString(R.string.ok_txt), null);
                } else {
                    // The stored password is the one returned in the reply, not the typed text; a
                    // missing key throws and is logged with no dialog.
                    AppUtils.savePassword(PasswordEditActivity.this, jObj.getString("new_password"), true);
                    // finish runs from the dialog's button, so the confirmation is seen before the
                    // screen closes.
                    AppUtils.showConfirmDialog(this, getString(R.string.password_change_msg), getString(R.string.ok_txt), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "PasswordEditActivity";
    }
}
