/*
 * Shows a paged list of the user's hidden profiles, built on the shared contact-list screen, with
 * its own empty-state text and an unhide request when a row is removed.
 */
package com.brireza.fragments;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.session.ProfileFilter;

public class HiddenProfilesFragment extends ContactListFragment {
    @Override
    public void loadData(int pageIdx, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        // Only pageIdx reaches the request; the country, age, sort and since filters are ignored
        // for this list.
        ApiRequests.getHiddenPage(this, pageIdx);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.hidden_profiles_empty);
    }

    @Override
    protected void hideContact(ProfileFilter filter) {
        // Removing a row here asks the server to unhide it.
        ApiRequests.unhideUser(this, filter.id);
    }

    @Override
    public String getAuthUrl() {
        return "HiddenProfilesFragment";
    }
}
