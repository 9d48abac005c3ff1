/*
 * Shows a no-connection screen that keeps the user in place, because back does nothing here. On
 * creation it registers itself with the application object as the receiver activity. The try-again
 * button passes this activity to the application as its receiver context.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.helper.MyApplication;

public class NoConnectionActivity extends SimpleMemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_connection_layout);

        ((Button) findViewById(R.id.try_again_btn)).setOnClickListener(new RetryClickListener());
        ((MyApplication) getApplication()).setReceiverActivity(this);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * No request is made here; the retry only re-registers this activity with the application.
     */
    private void retryConnection() {
        ((MyApplication) getApplication()).setReceiverContext(this);
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.try_again_btn) {
                retryConnection();
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "NoConnectionActivity";
    }
}
