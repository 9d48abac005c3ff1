/*
 * Shows the final signup screen: it logs completion events and a welcome text with the app name
 * filled in. Its home button replaces the whole task with MainActivity.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

public class RegisterDoneActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView; the bar is then
        // hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.register_done_layout);
        AppUtils.logFirebaseEvent(this, "sign_up");
        AppUtils.logFacebookEvent(this, "fb_mobile_complete_registration");
        TextView welcomeText = (TextView)findViewById(R.id.welcome_txt);
        welcomeText.setText(ResourceUtils.replaceAppName(this, welcomeText.getText().toString()));
        Button homeButton = (Button)findViewById(R.id.home_btn);
        homeButton.setOnClickListener(new HomeButtonListener());
    }

    private class HomeButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.home_btn) {

                // finish together with NEW_TASK and CLEAR_TASK starts MainActivity in a fresh
                // task, so Back cannot return to the signup screens. isPostLogin is passed as
                // true.
                RegisterDoneActivity.this.finish();
                Intent intent = new Intent(RegisterDoneActivity.this, MainActivity.class);
                intent.putExtra("isPostLogin", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public String getAuthUrl() {
        // Returns the class name as this screen's identifier.
        return "RegisterDoneActivity";
    }
}
