/*
 * Collects a username and opens UsernameSearchResultsActivity with it in the "username" extra.
 * Input is trimmed first, and anything shorter than three characters is silently ignored. The
 * action bar's up button behaves like back.
 */
package com.brireza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brireza.ActivitiesSuper.ProgressBaseActivity;
import com.brireza.R;

public class UsernameSearchActivity extends ProgressBaseActivity {

	private EditText searchEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.username_search_layout);
		setActionBarTitle(getString(R.string.username_search));
		enableHomeUp();

		searchEditText = (EditText) findViewById(R.id.username_edit_txt);

		Button searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new SearchClickListener());

	}

	/**
	 * The listener checks the view id, so it acts only for the search button even though any view
	 * could share it.
	 */
	private class SearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.search_btn) {
				searchUsername();
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// home button pressed
		if (item.getItemId() != android.R.id.home) {
			// Items other than home are not consumed, which leaves them to other handlers.
			return false;
		}
		onBackPressed();
		return true;
	}

	private void searchUsername() {

		String username = searchEditText.getText().toString().trim();

		// Length is checked after trimming, so "  ab " counts as two characters and nothing
		// happens, with no message shown to the user.
		if (username.length() < 3) {
			return;
		}
		Intent intent = new Intent(this, UsernameSearchResultsActivity.class);
		intent.putExtra("username", username);
		startActivity(intent);
	}

	@Override
	public String getAuthUrl() {
		return "UsernameSearchActivity";
	}

}
