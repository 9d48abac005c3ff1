package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class WhoIsOnlineFragment extends ContactListFragment{

    @Override
    public void loadData(int page, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        // Forwards the country, age and sort filters along with the page; since is not used.
        ApiRequests.browseUsers(this,page, countryFilter,ageFilter,sortFilter);
    }

    @Override
    public String getAuthUrl() {
        return "WhoIsOnlineFragment";
    }

    @Override
    public boolean hasCountryFilter(){
        return true;
    }
}
