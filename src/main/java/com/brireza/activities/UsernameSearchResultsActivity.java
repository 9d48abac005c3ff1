/*
 * Shows username search results. createFragment reads the "username" extra set by
 * UsernameSearchActivity and passes it to a UsernameSearchFragment before returning it to the
 * contact-list base.
 */
package com.brireza.activities;

import android.os.Bundle;

import com.brireza.ActivitiesSuper.ContactListScreenActivity;
import com.brireza.R;
import com.brireza.fragments.ContactListFragment;
import com.brireza.fragments.UsernameSearchFragment;

public class UsernameSearchResultsActivity extends ContactListScreenActivity {
	@Override
	protected String getScreenTitle() {
		return getString(R.string.username_search);
	}

	@Override
	protected ContactListFragment createFragment() {
		UsernameSearchFragment usernameSearchFragment = new UsernameSearchFragment();
		// getExtras() is used without a null check, so this activity needs an intent that carries
		// extras, with "username" among them.
		Bundle extras = getIntent().getExtras();
		String username = extras.getString("username");
		usernameSearchFragment.setUsername(username);
		return usernameSearchFragment;
	}

	@Override
	public String getAuthUrl() {
		return "UsernameSearchResultsActivity";
	}

}
