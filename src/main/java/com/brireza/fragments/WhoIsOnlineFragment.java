package com.brireza.fragments;

import com.brireza.account.ApiRequests;

public class WhoIsOnlineFragment extends ContactListFragment{

    @Override
    public void loadData(int page, String lookgender, String lookgenderlook, String country, String extra) {
        // Forwards the gender and country filters along with the page; extra is not used.
        ApiRequests.browseUsers(this,page, lookgender,lookgenderlook,country);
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
