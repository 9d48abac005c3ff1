package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class NearMeFragment extends ContactListFragment {
    
    /**
     * Passes country, state and since to searchByCriteria; type is ignored.
     */
    @Override
    public void loadData(int currentPage, String type, String country, String state, String since) {
        ApiRequests.searchByCriteria(this, currentPage, country, state, since);
    }
    
    @Override
    public boolean hasCountryFilter() {
        return true;
    }
    
    /**
     * True because loadData forwards since.
     */
    @Override
    public boolean hasSinceFilter() {
        return true;
    }
    
    @Override
    public String getAuthUrl() {
        return "NearMeFragment";
    }
}
