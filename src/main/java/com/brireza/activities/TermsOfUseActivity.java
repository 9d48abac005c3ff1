/*
 * Shows the terms of use from a bundled HTML asset in a WebView. The home button acts as back. A
 * "terms_reg" event is logged only when no user id is stored, that is, when the terms are opened
 * before signing in.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.SessionManager;
import com.brireza.helper.AppUtils;

public class TermsOfUseActivity extends ProgressBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use_layout);

		setActionBarTitle(getString(R.string.terms_of_use));

		enableHomeUp();

		if (SessionManager.getUserId(this) == null) {
			AppUtils.logEvent(this, "terms_reg");
		}

		WebView web = (WebView) findViewById(R.id.web_view);
		web.loadUrl("file:///android_asset/TermsOfUse.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Delegates to back so up-navigation and the back key close the screen the same way.
			onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	public String getAuthUrl() {
		return "TermsOfUseActivity";
	}
}
