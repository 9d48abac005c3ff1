/*
 * Shows the list of profiles that viewed the user by reusing ContactListFragment. It fetches each
 * page with getViewedMePage, sets its own menu and empty message, and switches off the base list's
 * simple-filter and country-filter modes.
 */
package com.brireza.fragments;

import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.helper.ResourceUtils;

public class WhoViewedMeFragment extends ContactListFragment {
    @Override
    int getMenuResId() {
        return R.menu.who_viewed_me_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idx = item.getItemId();
        if(idx==R.id.action_who_i_viewed){
            getMainActivity().showWhoIViewed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(int pageId, String cn, String ager, String sortby, String ca) {
        // Only the page and country are forwarded, because this listing's request has no age, sort
        // or criteria fields.
        ApiRequests.getViewedMePage(this, pageId, cn);
    }

    @Override
    public String getEmptyMessage() {
        // The empty-list text has the app name substituted in by ResourceUtils.replaceAppName.
        return ResourceUtils.replaceAppName(getActivity(), getString(R.string.no_views_list));
    }

    @Override
    public boolean isNewOnly() {
        return true;
    }

    @Override
    public String getAuthUrl() {
        return "WhoViewedMeFragment";
    }

    @Override
    public boolean isSimpleFilter() {
        return false;
    }

    @Override
    public boolean hasCountryFilter() {
        return false;
    }
}
