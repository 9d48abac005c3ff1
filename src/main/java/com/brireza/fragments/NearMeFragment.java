package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class NearMeFragment extends ContactListFragment {
    
    /**
     * Passes the age, sort and since filters to searchByCriteria; the country filter is ignored.
     */
    @Override
    public void loadData(int currentPage, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.searchByCriteria(this, currentPage, ageFilter, sortFilter, sinceFilter);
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
