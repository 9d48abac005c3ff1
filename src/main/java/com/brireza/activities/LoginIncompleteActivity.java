/*
 * Shown by LoginActivity for an account whose login status is unfilled. It offers two choices:
 * continue to RegisterActivity in updating mode, or log out. The logout request goes through
 * ApiRequests.logOut, and this activity receives the answer in onResult. On success, onResult
 * clears the stored session and restarts at StartActivity with the task cleared. A failed logout
 * only hides the progress indicator and leaves this screen open.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.account.ApiRequests;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;
import com.brireza.session.SessionStore;

import org.json.JSONObject;

public class LoginIncompleteActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_incomplete_layout);
        hideActionBar();
        setActionBarTitle(getString(R.string.signup));

        AppUtils.logEvent(this, "signup_incomplete");

        TextView infoText = (TextView) findViewById(R.id.complete_profilte_txt);
        infoText.setText(ResourceUtils.replaceAppName(this, infoText.getText().toString()));

        Button continueButton = (Button) findViewById(R.id.continue_btn);
        Button logoutButton = (Button) findViewById(R.id.logout_btn);

        IncompleteListener clickListener = new IncompleteListener();
        continueButton.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResult(Response response, JSONObject jsonObject) {

        super.hideProgress();

        if (response.status == ResultStatus.SUCCESS) {

            SessionStore.clearSession(this);

            // The screen finishes before startActivity, and NEW_TASK with CLEAR_TASK empties the
            // task, so Back cannot reach any screen of the old session. show_pwd false is the same
            // extra that MainActivity.restartToStart sends.
            this.finish();
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("show_pwd", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public String getAuthUrl() {

        return "LoginIncompleteActivity";
    }

    private class IncompleteListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.continue_btn) {

                // This screen finishes before RegisterActivity opens, so Back from registration
                // does not return here. The registration screen receives is_updating set to true.
                LoginIncompleteActivity.this.finish();
                Intent intent = new Intent(LoginIncompleteActivity.this, RegisterActivity.class);
                intent.putExtra("is_updating", true);
                startActivity(intent);
            }
            else if (view.getId() == R.id.logout_btn) {

                // The progress indicator is shown after the request is made, and onResult hides it
                // whatever the outcome.
                ApiRequests.logOut(LoginIncompleteActivity.this);
                showProgress();
            }
        }
    }
}
