/*
 * Shows a short terms text from string resources, with the app name filled in by ResourceUtils.
 * The text view scrolls through a movement method rather than a scroll container. Opening the
 * screen logs a "terms" event, and the home button acts as back.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;
import com.brireza.helper.AppUtils;
import com.brireza.helper.ResourceUtils;

public class TermsOfUseSimpleActivity extends ProgressBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use_simple_layout);

		setActionBarTitle(getString(R.string.terms_of_use_simple));

		enableHomeUp();

		AppUtils.logEvent(this, "terms");

		((TextView) findViewById(R.id.terms_of_use_simple_txt)).setText(ResourceUtils.replaceAppName(this, getString(R.string.terms_of_use_simple_txt)));
		((TextView) findViewById(R.id.terms_of_use_simple_txt)).setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Routed through onBackPressed so the home button behaves exactly like the back key.
			onBackPressed();
			return true;
		}

		return false;
	}

	@Override
	public String getAuthUrl() {
		return "TermsOfUseSimpleActivity";
	}
}
