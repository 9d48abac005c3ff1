/*
 * Offers a user whose account is deactivated the choice to reactivate or to log out. Each button
 * fires one request and shows the spinner. onResult hides the spinner and, on success, handles the
 * two cases differently. A logout clears the session and restarts at StartActivity, while any
 * other request type opens MainActivity in a fresh task. Failed requests only hide the spinner and
 * leave the user on this screen.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.brireza.helper.ResourceUtils;
import com.brireza.session.SessionStore;

import org.json.JSONObject;

/**
 * Screen shown when trying to log in with a deactivated account...user can then choose
 * to activate or remain logged out.
 *
 */
public class DeactivatedLoginActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deactivate_login_layout);
        enableHomeUp();

        setActionBarTitle(getString(R.string.deactivate_profile));

        TextView descTxt = (TextView)findViewById(R.id.deactivate_desc_txt);
        // All three visible texts have the app name substituted through ResourceUtils before
        // display.
        descTxt.setText(ResourceUtils.replaceAppName(this,
                getString(R.string.activate_text)));

        Button activateBtn = (Button)findViewById(R.id.activate_btn);
        activateBtn.setText(ResourceUtils.replaceAppName(this, activateBtn.getText().toString()));

        Button deactivateBtn = (Button)findViewById(R.id.deactivate_btn);
        deactivateBtn.setText(ResourceUtils.replaceAppName(this, deactivateBtn.getText().toString()));

        final ButtonClickListener buttonListener = new ButtonClickListener();
        activateBtn.setOnClickListener(buttonListener);
        deactivateBtn.setOnClickListener(buttonListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        // Home-up behaves the same as the system back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        // The spinner is hidden for every response, including failures, before the status is
        // checked.
        hideProgress();

        if (response.status == ResultStatus.SUCCESS) {
            // Only LOG_OUT is tested by type; every other successful response is treated as the
            // activation result.
            if (response.requestType == RequestType.LOG_OUT) {
                // done, so clear the session information
                SessionStore.clearSession(this);

                // and go back to the login screen
                finish();

                Intent intent = new Intent(this, StartActivity.class);
                intent.putExtra("show_pwd", true);
                // Clearing the task removes this screen and all earlier ones, so back from the
                // start screen cannot return to the logged-out session.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else { // must have been an activate request
                // return to the main during-login screen and show it
                finish();

                // The application context is used with NEW_TASK, and CLEAR_TASK drops every
                // existing activity before MainActivity starts.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("isPostLogin", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "DeactivatedLoginActivity";
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.activate_btn) {
                // Both buttons send a request and show the spinner. The outcome is handled in
                // onResult.
                ApiRequests.activateProfile(DeactivatedLoginActivity.this);

                showProgress();
            } else if (v.getId() == R.id.deactivate_btn) {
                // call to log out
                ApiRequests.logOut(DeactivatedLoginActivity.this);

                showProgress();
            }
        }
    }
}
