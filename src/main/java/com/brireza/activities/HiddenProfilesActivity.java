package com.brireza.activities;

import com.brireza.ActivitiesSuper.ContactListScreenActivity;
import com.brireza.AppResources;
import com.brireza.fragments.ContactListFragment;
import com.brireza.fragments.HiddenProfilesFragment;

/**
 * Provides the title and the list fragment for ContactListScreenActivity. Each createContent call
 * returns a new HiddenProfilesFragment.
 */
public class HiddenProfilesActivity extends ContactListScreenActivity {

    @Override
    protected String getTitleText() {
        return getString(AppResources.StringRes.hidden_profiles);
    }

    @Override
    protected ContactListFragment createContent() {
        return new HiddenProfilesFragment();
    }

    @Override
    public String getAuthUrl() {
        return "HiddenProfilesActivity";
    }

}
