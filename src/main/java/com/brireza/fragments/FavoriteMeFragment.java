/*
 * Fills the contact list from ApiRequests.getFavoritedMePage, sending only the page number, so the
 * filter values are ignored. Because hasCountryFilter is left false, the spinner bar stays hidden.
 * The screen highlights rows flagged as new views, shows an empty-state dialog, and has a menu
 * action that calls the host's showFavorites.
 */
package com.brireza.fragments;

import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;

public class FavoriteMeFragment extends ContactListFragment {
    @Override
    int getMenuResId() {
        return R.menu.favorited_me_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_my_favs) {
            getMainActivity().showFavorites();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(int page, String countryFilter, String ageFilter, String sortFilter,
                         String sinceFilter) {
        ApiRequests.getFavoritedMePage(this, page);
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.no_watching_profiles);
    }

    @Override
    public boolean isNewOnly() {
        return true;
    }

    @Override
    public String getAuthUrl() {
        return "FavoriteMeFragment";
    }
}
