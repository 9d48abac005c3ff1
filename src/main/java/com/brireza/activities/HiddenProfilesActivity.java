package com.brireza.activities;

import com.brireza.ActivitiesSuper.ContactListScreenActivity;
import com.brireza.R;
import com.brireza.fragments.ContactListFragment;
import com.brireza.fragments.HiddenProfilesFragment;

/**
 * Provides the title and the list fragment for ContactListScreenActivity. Each createFragment call
 * returns a new HiddenProfilesFragment.
 */
public class HiddenProfilesActivity extends ContactListScreenActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.hidden_profiles);
    }

    @Override
    protected ContactListFragment createFragment() {
        return new HiddenProfilesFragment();
    }

    @Override
    public String getAuthUrl() {
        return "HiddenProfilesActivity";
    }

}
