/*
 * Hands the contact-list base activity three things through its overrides: a title string, a
 * FavoriteMeFragment and a fixed identifier. It also logs a "favourited_me" event each time the
 * activity is created.
 */
package com.brireza.activities;

import android.os.Bundle;

import com.brireza.ActivitiesSuper.ContactListFragementActivity;
import com.brireza.R;
import com.brireza.fragments.ContactListFragment;
import com.brireza.fragments.FavoriteMeFragment;
import com.brireza.helper.AppUtils;

public class FavouritedMeActivity extends ContactListFragementActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logged after super.onCreate, so the event is recorded on every creation, including
		// recreation after a configuration change such as rotation.
		AppUtils.logEvent(this, "favourited_me");
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.who_fav_me);
	}

	@Override
	protected ContactListFragment createFragment() {
		return new FavoriteMeFragment();
	}

	@Override
	public String getAuthUrl() {
		return "FavouritedMeActivity";
	}
}
