/*
 * Shows the About screen: its title and first paragraph get the app name substituted, and a
 * variant of the first paragraph is chosen for the current build. The version number is appended
 * to the version label, and the privacy and terms buttons open their own screens through one
 * shared click listener. The simplified terms button is shown only for some languages.
 */
package com.brireza.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.SimpleMemberActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

public class AboutUsActivity extends SimpleMemberActivity {
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        enableHomeUp();
        setActionBarTitle(ResourceUtils.replaceAppName(this, getString(R.string.about_title)));

        TextView aboutText1 = (TextView) findViewById(R.id.about_text_1);
        TextView appVersion = (TextView) findViewById(R.id.app_version_txt);

        findViewById(R.id.privacy_btn).setOnClickListener(new LinkClickListener());
        findViewById(R.id.terms_of_use_btn).setOnClickListener(new LinkClickListener());
        // The simplified terms button is hidden by default and is revealed and wired only when one
        // of these language checks passes.
        if (AppUtils.isSupportedLanguage(this) || AppUtils.isTurkish(this) || AppUtils.isSpanish(this) || AppUtils.isItalian(this)) {
            findViewById(R.id.terms_of_use_simple_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.terms_of_use_simple_btn).setOnClickListener(new LinkClickListener());
        }

        // The resource key gets a suffix for each build variant, so a matching build reads
        // "about_1_bt" or "about_1_bm" and any other build reads plain "about_1".
        String aboutKey = "about_1";
        if(ResourceUtils.isBaTurk(aboutText1.getContext())) aboutKey +="_bt";
        else if(ResourceUtils.isBuzzMuslim(aboutText1.getContext())) aboutKey +="_bm";
        aboutText1.setText(ResourceUtils.replaceAppName(getContext2(), ResourceUtils.getStringResource(getContext2(),aboutKey)));
        TextView aboutText2 = (TextView)findViewById(R.id.about_text_2);
        // The second paragraph keeps its text from the layout and only has the app name replaced
        // in it.
        aboutText2.setText(ResourceUtils.replaceAppName(getContext2(), aboutText2.getText().toString()));
        // The layout's label text is kept, and a space and the version are appended to it.
        appVersion.setText(appVersion.getText() + " " + AppUtils.getAppVersion(appVersion.getContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow behaves like Back; other items are left unhandled.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * One listener class serves all three link buttons and picks the target screen from the
     * clicked view's id.
     */
    private class LinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.privacy_btn) {
                startActivity(new Intent(view.getContext(), PrivacyPolicyActivity.class));
            } else if (view.getId() == R.id.terms_of_use_btn) {
                startActivity(new Intent(view.getContext(), TermsOfUseActivity.class));
            } else if (view.getId() == R.id.terms_of_use_simple_btn) {
                startActivity(new Intent(view.getContext(), TermsOfUseSimpleActivity.class));
            }
        }
    }

    @Override
    public String getAuthUrl() {
        return "AboutUsActivity";
    }
}
