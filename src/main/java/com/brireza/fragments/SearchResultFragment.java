package com.brireza.fragments;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.brireza.R;
import com.brireza.account.ApiRequests;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the results of the user's saved search. loadData ignores the filter arguments and requests
 * by page only.
 */
public class SearchResultFragment extends ContactListFragment{

    @Override
    int getMenuResId() {
        return R.menu.search_result_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_item) {
            getMainActivity().showSearchMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData(int page, String countryFilter, String ageFilter, String sortFilter, String sinceFilter) {
        ApiRequests.getSavedSearches(this,page);
    }

    @Override
    public void onResult(Response response, JSONObject json) {
        hideLoading();
        if(!isAdded())
            return;
        if(response.status == ResultStatus.SUCCESS){
            try{
                if(getContext() != null)
                    AppUtils.logFirebaseEvent(getContext(),"view_search_results");
            }catch (Exception e){
                CrashLogger.logSearch(e);
            }
            // When has_no_saved_search is true, the user goes to the search form instead of the
            // list. A reply without data, such as a hide, goes to the list handling.
            boolean hasResults = true;
            try {
                if(json.has("has_no_saved_search") && json.getBoolean("has_no_saved_search"))
                    hasResults = false;
            }catch (JSONException e){
                CrashLogger.logSearch(e);
            }catch (NullPointerException npe){
            }
            if(hasResults) // this case means that the user has a saved search.
                handleResponse(response,null);
            else // this case means that the user has no past search at all
                getMainActivity().showSearchMenu();
        } else {
            // The list handling then only ends the wait for a page or draws a swiped row back.
            handleResponse(response, null);
        }
    }

    @Override
    public void onListEmpty(){
        // After OK, the user goes back to the search form.
        AppUtils.showConfirmDialog(getContext(), getString(R.string.no_search_results), getString(R.string.ok_txt), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getMainActivity().showSearchMenu();
            }
        });
    }

    @Override
    public String getAuthUrl() {
        return "SearchResultFragment";
    }
}
