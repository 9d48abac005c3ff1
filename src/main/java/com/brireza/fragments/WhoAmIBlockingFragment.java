/*
 * Lists the users the current user is blocking, using ContactListFragment for paging and display;
 * loadData fetches one page of blocked users, and hiding a contact here sends an unblock request
 * for that contact's id.
 */
package com.brireza.fragments;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.session.ProfileFilter;

public class WhoAmIBlockingFragment extends ContactListFragment{

    @Override
    public void loadData(int page, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.getBlockingPage(this,page);
    }

    @Override
    public String getEmptyMessage(){
        return getString(R.string.no_blocked_users);
    }

    @Override
    protected void hideContact(ProfileFilter filter) {
        ApiRequests.unblockUser(this,filter.id);
    }

    @Override
    public String getAuthUrl() {
        return "WhoAmIBlockingFragment";
    }
}
