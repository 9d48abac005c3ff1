/*
 * Final screen after a deactivation or deletion, with layout and title chosen by the "isDelete"
 * extra. The empty onBackPressed disables both back and home-up, so the login button is the only
 * way out. That button finishes this screen and starts StartActivity in a fresh task with
 * "show_pwd" set. A native ad is added to the banner when one can be rendered.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

/**
 * Screen shown when user deactivated or deleted their account.
 *
 */
public class DeactivateDoneActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableHomeUp();
        hideActionBar();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        boolean isDelete = extras.getBoolean("isDelete", false);
        if (isDelete) {
            AppUtils.logEvent(this, "delete");

            setContentView(R.layout.delete_profile_done_layout);
            setActionBarTitle(getString(R.string.delete_me));
        } else {
            AppUtils.logEvent(this, "deactivate");

            setContentView(R.layout.deactivate_done_layout);
            setActionBarTitle(getString(R.string.deactivate_profile));
        }

        // init the ad
        try {
            NativeAd ad = ((MyApplication)getApplication()).getFacebookAd();

            // Same height rule as the confirm screen: 500dp or more gives HEIGHT_120, and anything
            // shorter gives HEIGHT_100.
            NativeAdView.Type adSize = AppUtils.getScreenHeightDp(getContext2()) >= 500 ? NativeAdView.Type.HEIGHT_120 :
                    NativeAdView.Type.HEIGHT_100;
            View ourAdView = NativeAdView.render(getContext2(), ad, adSize);

            LinearLayout fbView = (LinearLayout) findViewById(R.id.fb_banner);
            fbView.addView(ourAdView);
        } catch (Exception ex) {
            // Ad failures are logged and otherwise ignored.
            CrashLogger.logFBAds(ex);
        }

        Button loginButton = (Button)findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new LoginClickListener());
    }

    /**
     * Left empty, so both the system back key and the home-up item, which calls this method, do
     * nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_btn) {
                finish();

                Intent intent = new Intent(DeactivateDoneActivity.this, StartActivity.class);
                intent.putExtra("show_pwd", true);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task before
                // StartActivity opens, so none of the earlier screens remain on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "DeactivateDoneActivity";
    }
}
