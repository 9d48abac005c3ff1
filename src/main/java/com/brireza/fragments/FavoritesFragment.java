/*
 * Specializes the contact list for the user's favorites. Pages come from the favorites request,
 * and hiding a contact unfavorites it on the server. The menu adds a view of who favorited the
 * user and a delete-all action. Delete-all asks for confirmation first, then shows loading and
 * sends the clear request with this fragment as its callback.
 */
package com.brireza.fragments;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.session.ProfileFilter;

import org.json.JSONObject;

public class FavoritesFragment extends ContactListFragment {

    @Override
    int getMenuResId() {
        return R.menu.my_favorites_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_who_fav_me) {
            getMainActivity().showWhoFavoritedMe();
            return true;
        }
        if (item.getItemId() == R.id.action_delete_all) {

            String message = getString(R.string.delete_all_favs);

            AppUtils.showConfirmDialog(getContext(),
                message,
                getString(R.string.yes_txt),
                getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reached only when the user picks yes. The clear request reports back
                        // through onResult below.
                        showLoading();
                        ApiRequests.clearFavorites(FavoritesFragment.this);
                    }
                });

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        // Base handling runs first. The list is emptied only once a successful CLEAR_FAVS
        // response arrives, and not at the moment the user confirms.
        super.onResult(response, data);

        if (response.requestType == RequestType.CLEAR_FAVS && response.status == ResultStatus.SUCCESS) {
            clearContacts();
        }
    }

    @Override
    public void loadData(int pageIdx, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        // Only the page index is sent. The country, age, sort and since filters passed in are
        // ignored for favorites.
        ApiRequests.getFavoritesPage(this, pageIdx);
    }

    @Override
    public String getEmptyMessage() {
        return  getString(R.string.no_watched_profiles);
    }

    @Override
    protected void hideContact(ProfileFilter filter) {
        // Hiding a contact from this list sends an unfavorite request for the profile's id.
        ApiRequests.unfavoriteUser(this, filter.id);
    }

    @Override
    public String getAuthUrl() {
        return "FavoritesFragment";
    }
}
