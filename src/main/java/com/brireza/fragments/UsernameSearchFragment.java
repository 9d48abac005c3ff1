/*
 * Runs a username search as a paged contact list: loadData sends the stored username with each
 * page number, ignoring the filter arguments, and an empty list shows no_search_results.
 */
package com.brireza.fragments;

import com.brireza.R;
import com.brireza.account.ApiRequests;

public class UsernameSearchFragment extends ContactListFragment {

    /**
     * Null until setUsername is called; each loadData sends whatever value is stored at that
     * moment.
     */
    private String username;
    /**
     * Only stores the username that loadData sends; set it before the list loads.
     */
    public void setUsername(String username) {
        this.username = username;
    }


    @Override
    public void loadData(int page, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.searchByUsername(this,username,page);
    }

    @Override
    public String getEmptyMessage(){
        return getString(R.string.no_search_results);
    }

    @Override
    public String getAuthUrl() {
        return "UsernameSearchFragment";
    }
}
