package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class RecentlyOnlineFragment extends ContactListFragment {
    
    /**
     * Forwards the country, age and sort filters. Since is ignored, so no since filter is declared.
     */
    @Override
    public void loadData(int currentPage, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.browseOnline(this, currentPage, countryFilter, ageFilter, sortFilter);
    }
    
    @Override
    public boolean hasCountryFilter() {
        return true;
    }
    
    @Override
    public String getAuthUrl() {
        return "RecentlyOnlineFragment";
    }
}
