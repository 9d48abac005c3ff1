/*
 * Shows a paged grid of users, filtered by country and age, filled from browseByLocation replies.
 * onAttach sends the first request; onCreateView builds the view and fills both spinners from
 * stored filter lists. Picking a spinner value resets paging, clears the users list and asks for
 * page 1. Each successful reply adds its users unless its to value repeats the last one, then
 * attaches or refreshes the grid adapter, which shares the users list. As rows near the end are
 * drawn, getView calls loadNextPage, which asks for the next page unless one is pending or the
 * last page was reached.
 */
package com.brireza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.activities.UserProfileActivity;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.session.UsageStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryFragment extends BaseFragment implements ApiCallback {
    
    private GridView usersGrid;
    private UserAdapter gridAdapter;
    private List<UsageStats> users;
    
    private Spinner countrySpinner;
    private Spinner ageSpinner;
    /**
     * Filter ids sent with each request; both stay "0" until a spinner selection replaces them.
     */
    private String country = "0";
    private String age = "0";
    /**
     * Starts at 0, so the first request from onAttach asks for page 0; each successful reply
     * overwrites it with the server's current page.
     */
    private int currentPage;
    /**
     * Stays 0 until the first successful reply, so loadNextPage sends nothing before then.
     */
    private int totalPages;
    /**
     * The to value of the last page that was added. A reply with the same to still updates paging,
     * but its items are not added again; a filter change resets it to 0.
     */
    private int lastTo;
    /**
     * Set while a page that loadNextPage asked for awaits its reply.
     */
    private boolean loadingNextPage;
    private boolean filtersLoaded = false;
    
    /**
     * List of ids to be searched by each country
     */
    private ArrayList<String> countryValues;
    /**
     * List of age ids to be searched
     */
    private ArrayList<String> ageValues;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logEvent(getContext(), "gallery");
        
        View view = inflater.inflate(R.layout.photo_gallery_fragment, container, false);
        
        usersGrid = (GridView) view.findViewById(R.id.users_grid_view);
        
        users = new ArrayList<>();
        
        countrySpinner = (Spinner) view.findViewById(R.id.countries_spinner);
        ageSpinner = (Spinner) view.findViewById(R.id.age_spinner);
        
        loadFilters();
        
        return view;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pauseHostAd();
        loadFilters();
        showLoading();
        // Runs before onCreateView, with the default filters and page, so the first load starts as
        // soon as the fragment is attached.
        ApiRequests.browseByLocation(this, currentPage, country, age);
    }
    
    // Spinners are filled only from the second call on, once the view exists
    private void loadFilters() {
        if (filtersLoaded) {
            try {
                JSONArray countries = PreferenceStore.getJsonArray(getContext(), "filter_country");
                ArrayList<String> entries = new ArrayList<>();
                countryValues = new ArrayList<>();
                // entries gets the labels and countryValues the matching keys, index for index, so
                // a spinner position maps straight to its filter id.
                populateSpinner(countrySpinner, countries, entries, countryValues);
                
                JSONArray ages = PreferenceStore.getJsonArray(getContext(), "filter_age");
                entries = new ArrayList<>();
                ageValues = new ArrayList<>();
                populateSpinner(ageSpinner, ages, entries, ageValues);
            } catch (Exception e) {
                CrashLogger.logGallery(e);
            }
        }
        filtersLoaded = true;
    }
    
    /**
     * Each object in data may hold several key/value pairs, and every pair becomes one spinner
     * item, with the value as label and the key as filter id. Example:
     * [{"1":"A"},{"2":"B","3":"C"}] gives labels A, B, C and values 1, 2, 3. A value that is not a
     * string throws ClassCastException, which loadFilters catches like a JSONException.
     */
    private void populateSpinner(Spinner spinner, JSONArray data, ArrayList<String> entries, ArrayList<String> values) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.getJSONObject(i);
            Iterator<String> keys = entry.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                entries.add((String) entry.get(key));
                values.add(key);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener());
    }
    
    /**
     * Advances currentPage before the reply arrives; the reply then overwrites it with the
     * server's current page. Does nothing on the last page or while a page is on its way.
     */
    private void loadNextPage() {
        // Both guards matter: without loadingNextPage, every row drawn past the threshold would
        // send its own request for the same page.
        if (currentPage < totalPages && !loadingNextPage) {
            loadingNextPage = true;
            currentPage++;
            ApiRequests.browseByLocation(this, currentPage, country, age);
        }
    }
    
    private void showGrid() {
        // A grid view created anew, as after the fragment's view was rebuilt, gets its own adapter.
        if (usersGrid.getAdapter() == null) {
            gridAdapter = new UserAdapter(getContext(), users);
            usersGrid.setAdapter(gridAdapter);
            usersGrid.setOnItemClickListener(new UserClickListener());
        } else {
            // The adapter wraps the users list itself, so items added or cleared there show up
            // after this call.
            gridAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * pictureUrl holds the tnpicture value and name the username. A missing key drops the whole
     * item.
     */
    private void addUser(JSONObject item) {
        try {
            UsageStats stats = new UsageStats();
            stats.pictureUrl = item.getString("tnpicture");
            stats.name = item.getString("username");
            // A country such as "City, Country" is split over two lines, so details reads "30,
            // City" and "Country" on the next line.
            String country = item.getString("country").replace(", ", "\n");
            stats.details = item.getString("age") + ", " + country;
            stats.id = item.getLong("id");
            stats.username = item.getString("username");
            // Any is_online value above 0 counts as online.
            stats.online = item.getInt("is_online") > 0;
            users.add(stats);
        } catch (JSONException e) {
            CrashLogger.logGalleryFailure(e);
        }
    }
    
    @Override
    public void onResult(com.brireza.api.Response response, JSONObject data) {
        hideLoading();
        // Cleared on every reply, including first-page and filter replies, so a failed page does
        // not block later paging.
        loadingNextPage = false;
        // On failure the list and empty state stay as they were; only the loading indicator and
        // the wait for a page are cleared.
        if (response.status != ResultStatus.SUCCESS) {
            return;
        }
        try {
            // Items and paging sit one level down: data.data holds the array, data.page_numbers
            // holds the current and total pages, and data.to ends the range.
            JSONObject parent = data.getJSONObject("data");
            JSONArray array = parent.getJSONArray("data");
            JSONObject pager = parent.getJSONObject("page_numbers");
            currentPage = pager.getInt("current");
            totalPages = pager.getInt("total");
            int to = parent.getInt("to");
            // Example: if two replies both carry to 40, only the first one's items are added.
            if (lastTo != to) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        addUser(array.getJSONObject(i));
                    } catch (JSONException e) {
                        // A bad item is skipped alone, while a failure in the outer fields skips
                        // the whole update, including the ad and the grid refresh.
                        CrashLogger.logGalleryFailure(e);
                    }
                }
                lastTo = to;
            }
            // Resumed after any successful parse, even when the page has no items.
            resumeHostAd();
            showGrid();
        } catch (JSONException e) {
            CrashLogger.logGalleryFailure(e);
        }
    }
    
    private class UserAdapter extends ArrayAdapter<UsageStats> {
        
        UserAdapter(Context context, List<UsageStats> objects) {
            super(context, R.layout.home_list_item_layout, objects);
            // Points the field at the list passed in, which here is users itself, so clearing it
            // in the spinner listener and adding to it in addUser both reach the grid.
            users = objects;
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.home_list_item_layout, parent, false);
            }
            UsageStats stats = getItem(position);
            ImageView userPic = (ImageView) view.findViewById(R.id.user_picture);
            // Cleared before loading so that a reused row does not keep showing the previous
            // user's picture while the new one loads.
            userPic.setImageDrawable(null);
            AppUtils.loadImage(stats.pictureUrl, userPic);
            TextView userName = (TextView) view.findViewById(R.id.user_name);
            userName.setText(stats.name);
            TextView userDetails = (TextView) view.findViewById(R.id.user_details);
            userDetails.setText(stats.details);
            view.findViewById(R.id.online_image).setVisibility(stats.online ? View.VISIBLE : View.GONE);
            // Request the next page once two thirds of the list are shown
            if (position >= getCount() * 2 / 3) {
                // Example: with 30 items, the rows from position 20 on call it; with 10 items,
                // those from position 6 on do.
                loadNextPage();
            }
            return view;
        }
    }
    
    private class UserClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(getContext(), UserProfileActivity.class);
            // The position indexes users directly, because the grid's adapter is built on that
            // same list.
            intent.putExtra("user_id", users.get(position).id);
            intent.putExtra("is_my_profile", false);
            startActivity(intent);
        }
    }
    
    private class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int pos, long id) {
            
            Spinner spinner = (Spinner) adapterView;
            if (spinner == countrySpinner) {
                country = countryValues.get(pos);
            } else if (spinner == ageSpinner) {
                age = ageValues.get(pos);
            }
            
            // Paging and the lastTo guard are reset so that the page-1 reply is added to an empty
            // list; users is null only before onCreateView has run.
            currentPage = 1;
            lastTo = 0;
            if (users != null) {
                users.clear();
            }
            ApiRequests.browseByLocation(PhotoGalleryFragment.this, currentPage, country, age);
            showLoading();
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
    
    @Override
    public String getAuthUrl() {
        return "PhotoGalleryFragment";
    }
}
