package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class NewestProfilesFragment extends ContactListFragment {
    
    /**
     * Forwards type, country and state. Since is ignored, so no since filter is declared.
     */
    @Override
    public void loadData(int currentPage, String type, String country, String state, String since) {
        ApiRequests.browseNewest(this, currentPage, type, country, state);
    }
    
    @Override
    public boolean hasCountryFilter() {
        return true;
    }
    
    @Override
    public String getAuthUrl() {
        return "NewestProfilesFragment";
    }
}
