/*
 * Confirms either account deactivation or deletion, chosen by the "isDelete" intent extra. That
 * extra picks the layout, title and logged event, and it is kept for the button handler and the
 * done screen. The confirm button sends a deactivate request, or a delete request carrying the
 * stored password, and shows a spinner. onResult hides the spinner and, on success, clears the
 * stored session and opens DeactivateDoneActivity, unless a delete response carried validation
 * errors. A native ad is rendered into the banner when possible.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.ResultStatus;
import com.brireza.api.Response;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.session.SessionStore;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where users can deactivate/delete their account.
 *
 */
public class DeactivateActivity extends ProgressBaseActivity {
    /**
     * Set once in onCreate from the intent, then read again in the click handler and passed on by
     * launchDone.
     */
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableHomeUp();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        isDelete = extras.getBoolean("isDelete", false);

        if (isDelete) {
            AppUtils.logEvent(this, "delete");

            setContentView(R.layout.delete_profile_layout);
            setActionBarTitle(getString(R.string.delete_me));

            TextView descTxt = (TextView)findViewById(R.id.deactivate_desc_txt);
            descTxt.setText(ResourceUtils.replaceAppName(this,
                    getString(R.string.delete_label2)));
        } else {
            AppUtils.logEvent(this, "deactivate");

            setContentView(R.layout.deactivate_layout);
            setActionBarTitle(getString(R.string.deactivate_profile));
        }

        // init the ad
        try {
            NativeAd ad = ((MyApplication)getApplication()).getFacebookAd();

            // Taller screens get the larger ad: a screen 640dp high gets HEIGHT_120, while a 480dp
            // one gets HEIGHT_100.
            NativeAdView.Type adSize = AppUtils.getScreenHeightDp(getContext2()) >= 500 ? NativeAdView.Type.HEIGHT_120 :
                    NativeAdView.Type.HEIGHT_100;
            View ourAdView = NativeAdView.render(getContext2(), ad, adSize);

            LinearLayout fbView = (LinearLayout) findViewById(R.id.fb_banner);
            fbView.addView(ourAdView);
        } catch (Exception ex) {
            // Any failure while fetching or rendering the ad is logged, and the screen continues
            // without it.
            CrashLogger.logFBAds(ex);
        }

        Button activateBtn = (Button)findViewById(R.id.activate_btn);
        Button deactivateBtn = (Button)findViewById(R.id.deactivate_btn);
        deactivateBtn.setText(ResourceUtils.replaceAppName(this,
                deactivateBtn.getText().toString()));

        final ButtonClickListener buttonListener = new ButtonClickListener();
        activateBtn.setOnClickListener(buttonListener);
        deactivateBtn.setOnClickListener(buttonListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    private void launchDone() {
        Intent intent = new Intent(getContext2(), DeactivateDoneActivity.class);
        // The done screen needs the same flag to pick its delete or deactivate layout.
        intent.putExtra("isDelete", isDelete);
        startActivity(intent);
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        hideProgress();

        if (response.status == ResultStatus.SUCCESS) {
            if (response.requestType == RequestType.DELETE_PROFILE) {
                try {
                    // Only the first entry of the error array is shown. The return leaves the
                    // session intact and keeps the user on this screen.
                    JSONArray arrErrors = response.data.getJSONArray("verrors");

                    if (arrErrors != null && arrErrors.length() != 0) {
                        AppUtils.showConfirmDialog(this, AppUtils.replaceBreaks(
                                arrErrors.getString(0)),
                                null, getString(R.string.ok_txt), null);
                        return;
                    }
                } catch (JSONException ex) {
                    // A missing "verrors" array lands here. After logging, the code falls through
                    // and treats the delete as successful.
                    AppUtils.logException(ex);
                }
            }

            // Deactivate successes skip the error check and come straight here. A non-success
            // status does nothing beyond hiding the spinner.
            SessionStore.clearSession(this);

            launchDone();
        }
    }

    @Override
    public String getAuthUrl() {
        return "DeactivateActivity";
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The activate button just leaves the screen without sending any request.
            if (v.getId() == R.id.activate_btn) {
                onBackPressed();
            } else if (v.getId() == R.id.deactivate_btn) {
                if (isDelete) {
                    // Deletion sends the password kept by SessionManager; the user is not asked to
                    // type it.
                    String pwd = SessionManager.getUserPassword(DeactivateActivity.this);

                    ApiRequests.deleteProfile(DeactivateActivity.this, pwd);
                    showProgress();
                } else {
                    ApiRequests.deactivateAccount(DeactivateActivity.this);
                    showProgress();
                }
            }
        }
    }
}
