/*
 * Hands the contact-list base a WhoAmIBlockingFragment, a title string and a fixed identifier,
 * with no state or logging of its own.
 */
package com.brireza.activities;

import com.brireza.ActivitiesSuper.ContactListScreenActivity;
import com.brireza.R;
import com.brireza.fragments.ContactListFragment;
import com.brireza.fragments.WhoAmIBlockingFragment;

/**
 * Activity responsible for showing the list of profiles that you are
 * blocking
 */
public class WhoAmIBlockingActivity extends ContactListScreenActivity {
	@Override
	protected String getScreenTitle() {
		return getString(R.string.who_am_i_blocking);
	}

	@Override
	protected ContactListFragment createFragment() {
		// Returned without any arguments, unlike the username search screen, which sets a username
		// on its fragment first.
		return new WhoAmIBlockingFragment();
	}

	@Override
	public String getAuthUrl() {
		return "WhoAmIBlockingActivity";
	}
}
