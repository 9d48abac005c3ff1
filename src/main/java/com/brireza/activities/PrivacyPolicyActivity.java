/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, with the action bar's
 * home button acting as back. When the session holds no user id, it logs the privacy_reg event
 * before loading the page.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.SessionManager;

public class PrivacyPolicyActivity extends ProgressBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_layout);
        setActionBarTitle(getString(R.string.private_policy));
        enableHomeUp();

        if(SessionManager.getUserId(this) == null)
            AppUtils.logEvent(this, "privacy_reg");

        WebView webview = (WebView) findViewById(R.id.web_view);
        webview.loadUrl("file:///android_asset/PrivacyPolicy.html");
    }

    /**
     * Only the home button is handled; any other menu item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public String getAuthUrl() {
        return "RegisterDoneActivity";
    }
}
