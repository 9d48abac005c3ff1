/*
 * Lists the profiles the current user has viewed, one page per loadData call, through
 * ContactListFragment; the menu adds an action that opens who-viewed-me, and that item still goes
 * on to the parent handler, whose result is returned.
 */
package com.brireza.fragments;

import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;

public class WhoIViewedFragment extends ContactListFragment{

    @Override
    int getMenuResId() {
        return R.menu.who_i_viewed_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_who_viewed_me) {
            getMainActivity().showWhoViewedMe();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(int pageNumber, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.getIViewedPage(this,pageNumber);
    }

    @Override
    public String getAuthUrl() {
        return "WhoIViewedFragment";
    }
}
