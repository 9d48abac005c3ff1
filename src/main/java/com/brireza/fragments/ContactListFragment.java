/*
 * Shows a paged, filterable list of profiles in a RecyclerView, with ad rows mixed in when ads are
 * enabled. onCreateView fills the filter spinners from stored JSON and saved choices, then asks
 * the subclass's loadData for the first page. Each reply goes through onResult to handleResponse.
 * A page reply appends its rows to the shared contacts list, while any of the four swipe request
 * types removes the oldest row that a left swipe queued in swipedContacts. Binding a row past two
 * thirds of the list fetches the next page, and a later spinner pick resets paging, clears the
 * list and reloads. Subclasses choose the request, filters, menu and empty message through small
 * hooks.
 */
package com.brireza.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.account.ApiCallback;
import com.brireza.account.ApiRequests;
import com.brireza.activities.UserProfileActivity;
import com.brireza.api.RequestType;
import com.brireza.api.Response;
import com.brireza.api.ResultStatus;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.brireza.session.AdvancedProfileFilter;
import com.brireza.session.BaseFilter;
import com.brireza.session.ProfileFilter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactListFragment extends BaseFragment implements ApiCallback {
    private RecyclerView contactListView;
    /**
     * Rows shown by the adapter, contacts and ad placeholders alike, in display order.
     * handleResponse appends to it, swipe replies remove from it, and clearContacts empties it.
     */
    private ArrayList<BaseFilter> contacts;
    private ContactAdapter contactAdapter;
    private LinearLayoutManager layoutManager;
    private Spinner countriesSpinner;
    private Spinner ageSpinner;
    private Spinner sortSpinner;
    private Spinner sinceSpinner;
    private ArrayList<String> countryValues;
    private ArrayList<String> ageValues;
    private ArrayList<String> sortValues;
    private ArrayList<String> sinceValues;
    private LinearLayout spinnersContainer;
    /**
     * Values returned by getItemViewType: ProfileFilter entries are contact rows, and every other
     * entry is an ad row.
     */
    private static int VIEW_TYPE_CONTACT = 0;
    private static int VIEW_TYPE_AD = 1;
    /**
     * Page number passed to loadData. It starts at 0 and is replaced by the "current" field of
     * each parsed page reply.
     */
    private int currentPage;
    /**
     * Page count from the last parsed reply. While it is still 0, before any reply, loadNextPage
     * asks for nothing.
     */
    private int totalPages;
    /**
     * Filter keys passed verbatim to loadData. They are "0" until a spinner or a saved preference
     * sets them, and loadFilter returns null when nothing was saved, which is then passed on as
     * is.
     */
    private String countryFilter = "0";
    private String ageFilter = "0";
    private String sortFilter = "0";
    private String sinceFilter = "0";
    /**
     * Rows swiped away whose requests await their replies, oldest first; replies come back in the
     * order the requests were sent.
     */
    private ArrayList<ProfileFilter> swipedContacts = new ArrayList<>();
    /**
     * Counts selection callbacks. In the full layout three spinners get adapters and report their
     * initial picks at counts 0, 1 and 2, so none of them reloads; the fourth callback, a user
     * pick at count 3, does. The simple layout fills one spinner, and setupSpinners adds 2 for the
     * two left empty, so that single setup callback arrives at 2 and is skipped as well.
     */
    private int spinnerSelectionCount = 0;
    /**
     * The "to" value of the last page appended. A reply whose "to" matches is not appended again:
     * after a page ending at 20 is added, a second reply ending at 20 adds nothing. Filter changes
     * reset it to 0.
     */
    private int lastTo;
    /**
     * Set while a page that loadNextPage asked for awaits its reply.
     */
    private boolean loadingNextPage;
    /**
     * Number of list entries per ad, read from preferences in onCreateView.
     */
    private int adFrequency = 0;
    private boolean adsEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_list_fragment, container, false);
        contactListView = (RecyclerView) v.findViewById(R.id.contact_list_view);
        layoutManager = new LinearLayoutManager(getContext());
        contactListView.setLayoutManager(layoutManager);
        contactListView.setHasFixedSize(true);
        countriesSpinner = (Spinner) v.findViewById(R.id.countries_spinner);
        ageSpinner = (Spinner) v.findViewById(R.id.age_spinner);
        sortSpinner = (Spinner) v.findViewById(R.id.sortby_spinner);
        sinceSpinner = (Spinner) v.findViewById(R.id.since_spinner);
        spinnersContainer = (LinearLayout) v.findViewById(R.id.spinners_container);
        adFrequency = PreferenceStore.getListingAdsFreq(getContext());
        // Requiring adFrequency > 0 here keeps the modulo in addAdIfNeeded from dividing by zero.
        adsEnabled = isAdsAllowed() && adFrequency > 0 &&
                !PreferenceStore.isAdsHidden(getContext());
        contacts = new ArrayList<>();

        // Malformed filter data in preferences is logged here instead of stopping the screen. The
        // first load below still runs with whatever filters were set before the failure.
        try {
            setupSpinners();
        } catch (Exception e) {
            CrashLogger.logListing(e);
        }

        AppUtils.logEvent(getContext(), getLogTag());
        // The first page request; its reply creates the adapter in handleResponse.
        loadContacts(false);
        return v;
    }

    private int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onStart, so onStart sets this flag back to false each time the
        // fragment starts.
        if (getMainActivity() != null) {
            getMainActivity().setContactListShown(true);
        }

        // Sets the since filter before onCreateView's first load. A stored -1 is kept here as
        // "-1", whereas setupSpinners skips -1.
        if (hasSinceFilter()) {
            sinceFilter = "" + PreferenceStore.getMembersNearMeDefaultSince(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getMainActivity() != null) {
            getMainActivity().setContactListShown(false);
        }
    }

    private void loadContacts(boolean fromLoadMore) {
        // Only first loads and filter reloads show the progress view; pages fetched while
        // scrolling load without it. handleResponse hides it on every reply.
        if (!fromLoadMore) {
            showLoading();
        }

        loadData(currentPage, countryFilter, ageFilter, sortFilter, sinceFilter);
    }

    private void setupSpinners() throws JSONException {
        // Without a country filter no spinner gets an adapter, so no selection callbacks fire and
        // the filters keep their current values. The bar is also shrunk to zero height.
        if (!hasCountryFilter()) {
            spinnersContainer.setVisibility(View.INVISIBLE);
            spinnersContainer.getLayoutParams().height = 0;
            return;
        }

        // The since spinner takes the country spinner's place, and only one of the two is filled.
        if (hasSinceFilter()) {
            countriesSpinner.setVisibility(View.GONE);
            sinceSpinner.setVisibility(View.VISIBLE);
            JSONArray data = PreferenceStore.getJsonArray(getContext(),
                    "filter_since");
            ArrayList<String> displayValues = new ArrayList<>();
            sinceValues = new ArrayList<>();
            populateSpinner(sinceSpinner, data, displayValues, sinceValues);
            int selectedSince = PreferenceStore.getMembersNearMeDefaultSince(getContext());

            if (selectedSince != -1) {
                sinceFilter = "" + selectedSince;
                // The loop does not stop at a match, so if several keys match case-insensitively,
                // the last one is selected.
                for (int i = 0; i < sinceValues.size(); i++) {
                    if (sinceValues.get(i).equalsIgnoreCase("" + selectedSince)) {
                        sinceSpinner.setSelection(i);
                    }
                }
            }
        } else {
            JSONArray data = PreferenceStore.getJsonArray(getContext(),
                    "filter_country");
            ArrayList<String> displayValues = new ArrayList<>();
            countryValues = new ArrayList<>();
            populateSpinner(countriesSpinner, data, displayValues, countryValues);
            countryFilter = loadFilter("lcntry");

            try {
                // A saved key no longer offered, or null when nothing was saved, leaves the
                // spinner on its first entry. The spinner's initial selection callback then sets
                // countryFilter to that entry's key.
                if (countryValues.contains(countryFilter)) {
                    countriesSpinner.setSelection(countryValues.indexOf(countryFilter));
                }
            } catch (Exception e) {
                CrashLogger.logListing(e);
            }
        }

        // showAgeFilter returns false, so the simple layout hides both age and sort and fills only
        // the country or since spinner. The 2 added below stands in for the two setup callbacks
        // that will not come.
        if (isSimpleFilter()) {
            sortSpinner.setVisibility(View.INVISIBLE);
            spinnerSelectionCount += 2;

            if (showAgeFilter()) {
                JSONArray data = PreferenceStore.getJsonArray(getContext(), "filter_age");
                ArrayList<String> displayValues = new ArrayList<>();
                ageValues = new ArrayList<>();
                populateSpinner(ageSpinner, data, displayValues, ageValues);
                ageFilter = loadFilter("lage");

                try {
                    if (ageValues.contains(ageFilter)) {
                        ageSpinner.setSelection(ageValues.indexOf(ageFilter));
                    }
                } catch (Exception e) {
                    CrashLogger.logListing(e);
                }

            } else {
                ageSpinner.setVisibility(View.INVISIBLE);
            }

            return;
        }

        // Full layout: the age and sort spinners are filled and restored the same way as the
        // country spinner.
        JSONArray data = PreferenceStore.getJsonArray(getContext(),
                "filter_age");
        ArrayList<String> displayValues = new ArrayList<>();
        ageValues = new ArrayList<>();
        populateSpinner(ageSpinner, data, displayValues, ageValues);
        ageFilter = loadFilter("lage");

        try {
            if (ageValues.contains(ageFilter)) {
                ageSpinner.setSelection(ageValues.indexOf(ageFilter));
            }
        } catch (Exception e) {
            CrashLogger.logListing(e);
        }

        data = PreferenceStore.getJsonArray(getContext(), "filter_sort");
        displayValues = new ArrayList<>();
        sortValues = new ArrayList<>();
        populateSpinner(sortSpinner, data, displayValues, sortValues);
        sortFilter = loadFilter("lsort");

        try {
            if (sortValues.contains(sortFilter)) {
                sortSpinner.setSelection(sortValues.indexOf(sortFilter));
            }
        } catch (Exception e) {
            CrashLogger.logListing(e);
        }

    }

    String getLogTag() {
        return getAuthUrl();
    }

    private boolean isAdsAllowed() {
        return true;
    }

    private boolean showAgeFilter() {
        return false;
    }

    /**
     * Each array element is an object whose keys are filter values and whose values are labels:
     * [{"a":"First"},{"b":"Second"}] gives labels First, Second and values a, b. The two lists
     * stay index-aligned, which onItemSelected relies on to turn a position back into a key. A
     * label that is not a string makes the cast throw, and onCreateView's catch logs it.
     */
    private void populateSpinner(Spinner spinner, JSONArray array,
                                 ArrayList<String> displayValues, ArrayList<String> values) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Iterator<String> iterator = obj.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                displayValues.add((String) obj.get(key));
                values.add(key);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item, displayValues);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Every spinner given an adapter reports its initial selection through this listener,
        // which spinnerSelectionCount accounts for.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener());
    }

    @Override
    public void onResult(Response response, JSONObject data) {
        handleResponse(response, data);
    }

    void handleResponse(Response response, JSONObject data) {
        // Runs for every reply, swipe results included.
        hideLoading();

        // Pages are the only requests sent without a request type.
        if (response.requestType == null) {
            loadingNextPage = false;
        }

        // loadingNextPage is cleared above, before this check, so a page reply that arrives while
        // the fragment is detached still lets later pages load.
        if (!isAdded()) {
            return;
        }

        // These results carry no list data. Each one is for the oldest row in swipedContacts.
        boolean swipeResult = response.requestType == RequestType.REMOVE_FAVORITE_USER ||
                response.requestType == RequestType.UNBLOCK_USER ||
                response.requestType == RequestType.UNHIDE_USER ||
                response.requestType == RequestType.HIDE_USER;

        // Failed responses add no rows. A failed swipe's row stays listed and is drawn back in place.
        if (response.status != ResultStatus.SUCCESS) {
            if (swipeResult && !swipedContacts.isEmpty()) {
                swipedContacts.remove(0);
                contactAdapter.notifyDataSetChanged();
            }
            return;
        }

        // A successful one drops that row.
        if (swipeResult) {
            // The toast_msg in the reply, if there is one, is shown before the row goes.
            showToastFromResponse(data);

            // If the list was cleared or reloaded after the swipe, the row is no longer in it and
            // the position is -1. That case is logged instead of crashing.
            try {
                // If swipedContacts is empty, remove(0) also throws IndexOutOfBoundsException and
                // lands in the same catch.
                int position = contacts.indexOf(swipedContacts.remove(0));
                contacts.remove(position);
                contactAdapter.notifyItemRemoved(position);
            } catch (IndexOutOfBoundsException e) {
                Crashlytics.log(response.requestType.toString());
                CrashLogger.logListing(e);
            }

            return;
        }

        try {
            // The page is read from response.data, not from the data argument. A reply whose
            // "data" is not an object skips parsing but still reaches the adapter step at the end.
            if (response.data.get("data") instanceof JSONObject) {
                // Page fields sit one level further down, under data.data: page_numbers, the data
                // array and to.
                JSONObject pageData = response.data.getJSONObject("data").getJSONObject("data");
                JSONObject pageNumbers = pageData.getJSONObject("page_numbers");
                currentPage = pageNumbers.getInt("current");
                totalPages = pageNumbers.getInt("total");

                JSONArray contactData = pageData.getJSONArray("data");
                JSONObject item;
                int newTo = pageData.getInt("to");

                if (lastTo != newTo) {
                    for (int i = 0; i < contactData.length(); i++) {
                        // A malformed item is logged and skipped, but addAdIfNeeded below still
                        // runs for its slot.
                        try {
                            item = contactData.getJSONObject(i);
                            ProfileFilter filter = new ProfileFilter();
                            JSONObject userData = item.getJSONObject("userdata");
                            filter.name = AppUtils.getJsonString("line1", userData);
                            // The title joins line2, line2b when present, and line3 with newlines:
                            // "A\nB\nC", or "A\nC" without line2b.
                            String line2 = AppUtils.getJsonString("line2", userData);

                            if (userData.has("line2b")) {
                                line2 += "\n" + AppUtils.getJsonString("line2b", userData);
                            }

                            line2 += "\n" + AppUtils.getJsonString("line3", userData);
                            filter.title = line2;
                            filter.picturesCount = AppUtils.getJsonInt("pictures_cnt", userData);
                            filter.aboutMe = AppUtils.getJsonString("about_me", userData);
                            filter.newUpdatedText = AppUtils.getJsonString("new_updated_txt", userData);
                            filter.imageUrl = AppUtils.getJsonString("userdata_snap", userData);
                            filter.id = AppUtils.getJsonString("id", item);
                            filter.isAdmin = AppUtils.getJsonBooleanObject("is_admin", userData);
                            filter.isOnline = AppUtils.getJsonInt("is_online", item) > 0;
                            filter.isVerified = AppUtils.getJsonBooleanObject("verified", userData);
                            // The new-view highlight is read only for subclasses whose isNewOnly
                            // is true; elsewhere isNewView keeps its default.
                            if (isNewOnly()){
                                if (AppUtils.isTrueValue(AppUtils.getJsonString("is_new_view", item))){
                                    filter.isNewView = true;
                                }
                            }
                            contacts.add(filter);
                        } catch (JSONException e) {
                            CrashLogger.logListing(e);
                        }

                        // Called after each item, so ad placeholders are placed by the running
                        // list size rather than added at the end of the page.
                        addAdIfNeeded();
                    }
                    lastTo = newTo;
                }

                // The list has no rows at all, for example after an empty first page.
                if (contacts.size() == 0) {
                    // Host ads are paused while the list is empty and resumed once it has rows.
                    pauseHostAd();
                    onListEmpty();
                    String emptyMessage = getEmptyMessage();

                    // The dialog appears only for subclasses that return a non-empty
                    // getEmptyMessage.
                    if (emptyMessage != null && !emptyMessage.isEmpty()) {
                        AppUtils.showConfirmDialog(getContext(), emptyMessage,
                                null, getString(R.string.ok_txt), null);
                    }
                } else {
                    resumeHostAd();
                }
            }
        } catch (JSONException e) {
            // A malformed page is logged with the screen's tag. The adapter step below still runs,
            // so rows already parsed from that page are shown.
            Crashlytics.setString("class_name", getLogTag());
            CrashLogger.logListing(e);
        }

        // The adapter is created on the first reply, not in onCreateView, and the scroll and swipe
        // handlers are attached with it, so they are attached once; later replies only refresh.
        // The adapter holds the contacts list itself, so no copy needs updating.
        if (contactListView.getAdapter() == null) {
            contactAdapter = new ContactAdapter(getContext(), contacts);
            contactListView.setAdapter(contactAdapter);
            setupScrollListener();
            setupSwipeToDismiss();
        } else {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * currentPage increments before the request. Binds past the two-thirds mark ask for no other
     * page until this one's reply has come.
     */
    private void loadNextPage(boolean fromLoadMore) {
        // With totalPages still 0, nothing loads; at current 3 of 3, the list is complete.
        if (currentPage >= totalPages || loadingNextPage) {
            return;
        }

        loadingNextPage = true;
        currentPage++;
        loadContacts(fromLoadMore);
    }

    /**
     * Appends a placeholder when the list size is a positive multiple of adFrequency. With adFrequency
     * 5, ads land at indices 5, 10, 15, and so on. Because ads count toward the size, four
     * contacts sit between consecutive ads after the first five.
     */
    private void addAdIfNeeded() {
        try {
            if (!adsEnabled) {
                return;
            }

            // Placeholders are added only while the app reports an ad ready. If the fragment has
            // no activity, this call throws and the catch logs it.
            if (!((MyApplication) getActivity().getApplication()).isAdReady()) {
                return;
            }

            int size = contacts.size();

            // Insert an ad placeholder after every adFrequency entries
            if (size >= adFrequency && size % adFrequency == 0) {
                contacts.add(new AdvancedProfileFilter());
            }
        } catch (Exception e) {
            CrashLogger.logScrollAd(e);
        }
    }

    void clearContacts() {
        // The adapter shares this list, so clearing it empties the visible rows once the adapter
        // is notified.
        contacts.clear();

        try {
            // Before the first reply, contactAdapter is still null; the call then throws and is
            // only logged.
            contactAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            CrashLogger.logListing(e);
        }
    }

    /**
     * The row is removed only when the HIDE_USER success reaches handleResponse, which uses
     * swipedContacts.
     */
    void hideContact(ProfileFilter contact) {
        ApiRequests.hideUser(this, contact.id);
    }

    private class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A position maps back to a key through the value list that populateSpinner filled
            // alongside the labels.
            Spinner spn = (Spinner) parent;

            try {
                Crashlytics.log("UserProfileActivity.onItemSelected." + spn.toString() + " : " + String.valueOf
                        (spinnerSelectionCount));
            } catch (Exception e) {
                CrashLogger.logListing(e);
            }

            if (spn == countriesSpinner) {
                // Country, age and sort picks are saved per subclass. The since pick is not saved,
                // so setupSpinners restores the preference default next time.
                countryFilter = countryValues.get(position);
                saveFilter(countryFilter, "lcntry");
            } else if (spn == ageSpinner) {
                ageFilter = ageValues.get(position);
                saveFilter(ageFilter, "lage");
            } else if (spn == sortSpinner) {
                sortFilter = sortValues.get(position);
                saveFilter(sortFilter, "lsort");
            } else if (spn == sinceSpinner) {
                sinceFilter = sinceValues.get(position);
            }

            // This reset runs for setup callbacks too, not only for reloads.
            currentPage = 1;
            lastTo = 0;

            // The first selection callbacks come from setting up the spinners; reload only after them
            if (spinnerSelectionCount > 2) {
                clearContacts();
                loadContacts(false);
            }

            spinnerSelectionCount++;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        View contactRow;

        ContactViewHolder(View itemView) {
            super(itemView);
            contactRow = itemView;
        }

        /**
         * Called only for holders of VIEW_TYPE_CONTACT, which getItemViewType gives only to
         * ProfileFilter entries, so the cast holds.
         */
        void bind(BaseFilter item) {
            ProfileFilter profileFilter = (ProfileFilter) item;
            contactRow.findViewById(R.id.online_image).setVisibility(profileFilter.isOnline ?
                    View.VISIBLE : View.GONE);
            contactRow.findViewById(R.id.is_verified).setVisibility(profileFilter.isVerified ?
                    View.VISIBLE : View.GONE);
            ((TextView) contactRow.findViewById(R.id.contact_name_txt)).setText(profileFilter.name);
            ((TextView) contactRow.findViewById(R.id.contact_title_txt)).setText(profileFilter.title);
            TextView picCountText = (TextView) contactRow.findViewById(R.id.picture_count_text);

            // Admins never show a picture count. INVISIBLE rather than GONE keeps the row layout
            // unchanged.
            if (profileFilter.picturesCount > 0 && !profileFilter.isAdmin) {
                contactRow.findViewById(R.id.pic_count_wrap).setVisibility(View.VISIBLE);
                picCountText.setText(String.valueOf(profileFilter.picturesCount));
            } else {
                contactRow.findViewById(R.id.pic_count_wrap).setVisibility(View.INVISIBLE);
                picCountText.setText("");
            }

            // Both branches set the background because holders are recycled; without the else, a
            // reused row could keep another profile's grey.
            if (profileFilter.isNewView){
                contactRow.setBackgroundResource(R.color.lighter_grey_color);
            } else {
                contactRow.setBackgroundResource(R.color.wight_color);
            }

            ImageView image = (ImageView) contactRow.findViewById(R.id.profile_image);
            // Cleared first, so a recycled row drops the previous profile's picture before the new
            // URL is loaded.
            image.setImageDrawable(null);
            AppUtils.loadImage(profileFilter.imageUrl, image);

            TextView updateNewTxt = (TextView) contactRow.findViewById(R.id.updated_new_txt);

            // A literal "null" string is shown as empty text.
            if (!profileFilter.newUpdatedText.equalsIgnoreCase("null")) {
                updateNewTxt.setText(profileFilter.newUpdatedText);
            } else {
                updateNewTxt.setText("");
            }
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_wrap_inner);
        }

        void setAdView(View adView) {
            // Emptied first, so a recycled holder holds at most one ad view.
            adContainer.removeAllViews();

            if (adView != null) {
                adContainer.addView(adView);
            }
        }
    }

    /**
     * Holds the same list object as contacts, so any change made there is what the adapter shows
     * after a notify call.
     */
    private class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<BaseFilter> items;

        ContactAdapter(Context context, ArrayList<BaseFilter> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            BaseFilter item = items.get(position);

            if (item instanceof ProfileFilter) {
                return VIEW_TYPE_CONTACT;
            } else {
                return VIEW_TYPE_AD;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_AD) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.contact_list_ad_item, parent, false);
                return new AdViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.contact_list_item, parent, false);
                return new ContactViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (position > getItemCount()) {
                CrashLogger.logOutOfBounds(new IndexOutOfBoundsException());
            }

            final BaseFilter item = items.get(position);

            if (holder.getItemViewType() == VIEW_TYPE_AD) {
                // The native ad is rendered again on every bind of an ad row. If rendering fails,
                // the holder keeps whatever view it had.
                try {
                    MyApplication application = (MyApplication) getActivity().getApplication();
                    com.facebook.ads.NativeAdViewAttributes adSettings = new com.facebook.ads.NativeAdViewAttributes()
                            .setBackgroundColor(Color.WHITE)
                            .setTitleTextColor(Color.BLACK)
                            .setDescriptionTextColor(Color.BLACK);
                    com.facebook.ads.NativeAd adFacebook = application.getFacebookAd();
                    View v = com.facebook.ads.NativeAdView
                            .render(getContext(), adFacebook, AppUtils.getAdSize(getContext()), adSettings);
                    ((AdViewHolder) holder).setAdView(v);
                } catch (Exception e) {
                    CrashLogger.logScrollAd(e);
                }
            } else {
                ((ContactViewHolder) holder).bind(item);

                // The listener is set on each bind, so it opens the profile bound now. An id that
                // is not a whole number makes parseInt throw on click.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(Integer.parseInt(((ProfileFilter) item).id));
                    }
                });
            }

            // Integer math: with 30 entries, 30 * 2 / 3 = 20, so binding position 20 or later asks
            // for the next page. loadNextPage ignores repeats while a page is pending.
            if (position >= getItemCount() * 2 / 3) {
                loadNextPage(true);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private void setupScrollListener() {
        contactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                contactListView.getLayoutManager().getItemCount();
                getFirstVisiblePosition();
            }
        });
    }

    private void setupSwipeToDismiss() {
        // Rows can only be swiped left and are never dragged.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Records the row for handleResponse. Ad and null entries are ignored. The list
                // entry is removed only after the server confirms.
                int position = viewHolder.getAdapterPosition();
                // The row is not removed from contacts here; its view stays swiped out until a
                // reply notifies the adapter.
                BaseFilter e = contacts.get(position);

                if (e != null && e instanceof ProfileFilter) {
                    swipedContacts.add((ProfileFilter) e);
                    hideContact((ProfileFilter) e);
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Ad rows, and holders without an adapter position, report no swipe directions, so
                // they cannot be swiped.
                int position = viewHolder.getAdapterPosition();

                if (position >= 0 && contacts.get(position) instanceof ProfileFilter) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }

                return 0;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only left swipes are allowed, so dX is normally negative and the red rectangle
                // fills the strip the row uncovers: dX -120 on a row ending at x 1080 paints from
                // 960 to 1080.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    Paint p = new Paint();

                    if (dX > 0) {
                        c.drawRect(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom(), p);
                    } else {
                        p.setARGB(255, 255, 0, 0);
                        c.drawRect(itemView.getRight() + dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom(), p);
                    }

                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(contactListView);
    }

    protected void openUserProfile(long id) {
        // Opens the profile screen for the tapped row, marked as another user's profile.
        Intent u = new Intent(getContext(), UserProfileActivity.class);
        u.putExtra("user_id", id);
        u.putExtra("is_my_profile", false);
        u.putExtra("is_from_similars", false);
        startActivity(u);
    }

    /**
     * Hooks with default behaviour. Subclasses override them to react to an empty list, supply an
     * empty-state message, highlight new views or choose which filters show.
     */
    void onListEmpty() {
    }

    String getEmptyMessage() {
        return null;
    }

    private void saveFilter(String value, String key) {
        // The subclass name is appended to the key, so "lcntry" becomes "lcntryFavoriteMeFragment"
        // and each list screen keeps its own choice.
        PreferenceStore.setString(getActivity().getApplicationContext(), key + getClass().getSimpleName(), value);
    }

    private String loadFilter(String key) {
        return PreferenceStore.getString(getActivity().getApplicationContext(), key +
                getClass().getSimpleName(), null);
    }

    boolean isNewOnly() {
        return false;
    }

    boolean isSimpleFilter() {
        return false;
    }

    boolean hasCountryFilter() {
        return false;
    }

    boolean hasSinceFilter() {
        return false;
    }

    /**
     * Subclasses send the page request here, and the reply must reach onResult for the list to
     * fill. FavoriteMeFragment passes only this fragment and the page.
     */
    protected abstract void loadData(int page, String countryFilter,
                                     String ageFilter, String sortFilter, String sinceFilter);
}
