/*
 * Builds the side navigation drawer: a header with the user's photo, name and a hidden-account
 * marker, and a list of sections. Each row can carry a count badge read from session values. The
 * host activity calls setUp() after the view exists; it wires an ActionBarDrawerToggle to the
 * DrawerLayout and selects a default item. Every selection checks the matching row, closes the
 * drawer and reports an item id to the activity through NavigationDrawerCallbacks. When the drawer
 * opens, a one-shot "update_nav" session flag triggers a refresh of the badges and profile photo.
 */
package com.brireza.Fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brireza.R;
import com.brireza.base.BaseSupportFragment;
import com.brireza.helper.ResourceUtils;
import com.brireza.session.SessionStore;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.SessionManager;
import com.brireza.helper.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a
 * navigation drawer.
 */
public class NavigationDrawerFragment extends BaseSupportFragment {

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The next four fields are set in setUp() or onCreateView(). Methods that use them need those
     * calls to have run first.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerContainer;
    /**
     * The "hidden account" marker in the header, toggled by setUserActive().
     */
    private View hiddenIndicator;
    private ImageView profileImage = null;
    /**
     * Order here is list order. Each entry keeps its own item id, which can differ from its
     * position.
     */
    private List<NavigationItem> menuItems;

    /**
     * Last photo URL loaded, so the image is reloaded only when the URL changes.
     */
    private String lastProfilePicUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate() so the list exists before onCreateView() hands it to the adapter.
        initMenuItems();
    }

    /**
     * Rows after Search are optional. Without "newest", for example, near-me sits at index 5 but
     * keeps id 9.
     */
    private void initMenuItems() {

        menuItems = new ArrayList<>();

            menuItems.add(new NavigationItem(getString(R.string.navigation_drawer_home), R.drawable.ic_home_black_24dp,
                                             NavigationDrawerCallbacks.DRAWER_ITEM_HOME_POSITION));

            // Rows given a fourth argument show a badge whose number is read from that session
            // key.
            menuItems.add(new NavigationItem(getString(R.string.navigation_drawer_inbox), R.drawable.ic_chat_black_48dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_MESSAGES_POSITION, "new_messages"));

            menuItems.add(new NavigationItem(getString(R.string.navigation_drawer_who_viewed_me), R.drawable.ic_remove_red_eye_black_24dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_VISITS_POSITION, "new_views"));

            // The same condition picks both the label and its count key, so they always match.
            String label = ((ResourceUtils.isBuzzArab(getActivity()) && AppUtils.isMale(getActivity())) ? getString(R.string.navigation_drawer_who_is_online) : getString(R.string.navigation_drawer_recently_online));
            // The count key follows the label.
            String countKey = (ResourceUtils.isBuzzArab(getActivity()) && AppUtils.isMale(getActivity())) ? "online_count" : "recently_online_count";
            menuItems.add(new NavigationItem(label, R.drawable.ic_people_outline_black_24dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_LATEST_POSITION, countKey));

            menuItems.add(new NavigationItem(getString(R.string.search_txt), R.drawable.ic_search_black_24dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_SEARCH_POSITION));

            // Optional rows depend on stored preferences read when the fragment is created.
            if (PreferenceStore.shouldShowNewest(getContext()))
                menuItems.add(new NavigationItem(getString(R.string.navigation_drawer_newest_members), R.drawable.ic_wb_sunny_black_24dp,
                          NavigationDrawerCallbacks.DRAWER_ITEM_NEWEST_POSITION));

            if (PreferenceStore.hasMembersNearMe(getActivity())) {
                // A stored label overrides the default text when present.
                String tabText = PreferenceStore.getString(getActivity(), "members_near_me_label", null);
                if (tabText == null)
                    tabText = getString(R.string.members_near_me);
                menuItems.add(new NavigationItem(tabText, R.drawable.ic_location_on_black_24dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_NEAR_ME_POSITION));
            }
        menuItems.add(new NavigationItem(getString(R.string.navigation_drawer_favorites), R.drawable.ic_star_border_black_48dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_FAVS_POSITION, "new_favs"));

        // The gallery row is added only for male users on tall screens.
        if (AppUtils.isMale(getActivity()) && AppUtils.isTallScreen(getActivity()))
            menuItems.add(new NavigationItem(getString(R.string.photo_gallery), R.drawable.ic_view_module_black_24dp,
                     NavigationDrawerCallbacks.DRAWER_ITEM_PHOTO_GALLERY));
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Lets onOptionsItemSelected() receive the action bar home button for the toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Called with the inflated layout so the image view reference is captured here.
        loadProfilePicture(layout);

        TextView usernameTxt = (TextView) layout.findViewById(R.id.user_name_txt);
        usernameTxt.setText(SessionManager.getUsername(getContext()));

        hiddenIndicator = layout.findViewById(R.id.user_is_hidden);

        // An inactive account shows the hidden marker from the start.
        if (!SessionManager.isActiveAccount(getContext()))
            hiddenIndicator.setVisibility(View.VISIBLE);

        Button profileBtn = (Button) layout.findViewById(R.id.user_profile_btn);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile id has no list row, so no row becomes checked.
                selectItem(NavigationDrawerCallbacks.DRAWER_ITEM_PROFILE_POSITION);
            }
        });

        drawerList = (ListView) layout.findViewById(R.id.navigation_drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped position to the row's item id, since positions and ids differ.
                selectItem(menuItems.get(position).itemId);
            }
        });
        // The adapter is given the same list object, so entries and badge counts are read from it
        // when rows are drawn.
        drawerList.setAdapter(new NavigationAdapter(drawerList.getContext(), menuItems));
        return layout;
    }

    /**
     * A null layout keeps the image view found earlier, so later refreshes reuse it.
     */
    private void loadProfilePicture(RelativeLayout layout) {
        if (layout != null)
            profileImage = (ImageView) layout.findViewById(R.id.profile_picture);

        // Nothing is loaded and the last URL is kept when no profile photo is available.
        String imageUrl = AppUtils.getProfileSnap(getContext());
        if (imageUrl==null)
            return;
        // The comparison ignores case, so only a different URL reloads the image.
        if (lastProfilePicUrl==null || !lastProfilePicUrl.equalsIgnoreCase(imageUrl)) {
            lastProfilePicUrl = imageUrl;
            AppUtils.loadImage(lastProfilePicUrl, profileImage);
        }
    }

    /**
     * Users of this fragment must call this method to set up the
     * navigation drawer interactions.
     */
    public void setUp(int defaultItemId, int layout_id, DrawerLayout dLayout) {
        // Must be called after onCreateView(), because selectItem() below uses drawerList. The
        // container view is looked up in the activity.
        drawerContainer = getActivity().findViewById(layout_id);
        drawerLayout = dLayout;
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Uses the platform action bar, so the activity must have one or the next lines throw.
        ActionBar actionBar = getActionBarCompat();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Returns early when isAdded() is false, before touching the activity.
                if (!NavigationDrawerFragment.this.isAdded()) return;

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }


            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) return;

                // The flag is read and cleared together, so only the first open after it is set
                // refreshes the badges and photo.
                if (consumeNavUpdateFlag()) {
                    // notifyDataSetChanged() redraws rows, which re-reads every count from the
                    // session.
                    if (drawerList.getAdapter()!=null) ((NavigationAdapter)drawerList.getAdapter()).notifyDataSetChanged();
                    loadProfilePicture(null);
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }
        };

        // Without this listener the open and close callbacks above would never run.
        drawerLayout.addDrawerListener(drawerToggle);

         // Reports the default item to the activity as if the user had picked it.
         selectItem(defaultItemId);
    }

    private boolean consumeNavUpdateFlag() {
        // Any non-null stored value counts as set, whatever its content.
        boolean shouldUpdate = SessionStore.getSessionValue(getContext(), "update_nav")!=null;
        SessionStore.removeSessionValue(getContext(), "update_nav");
        return shouldUpdate;
    }

   public void syncDrawerState() {
        // drawerToggle is created in setUp(), so this must not be called before it.
        drawerToggle.syncState();
   }

    /**
     * The row is checked before the activity is told, so the list shows the choice even if the
     * callback switches content.
     */
    private void selectItem(int itemId) {
        setCheckedItem(itemId);
        if (drawerLayout != null) {
            // Skipped before setUp() has given a DrawerLayout.
            drawerLayout.closeDrawer(drawerContainer);
        }
        // Activities that do not implement the callbacks still get the row checked and the drawer
        // closed.
        if (getActivity() != null && getActivity() instanceof NavigationDrawerCallbacks) {
            ((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(itemId);
        }
    }

    private void setCheckedItem(int itemId) {
        // Every row with a matching id is checked. An id with no row, like the profile id, checks
        // none.
        for (int i=0;i<menuItems.size();i++) {
            if (menuItems.get(i).itemId == itemId && drawerList != null)
                drawerList.setItemChecked(i, true);
        }
    }

    /**
     * True hides the hidden-profile indicator and false shows it, matching the check
     * in onCreateView.
     */
    public void setUserActive(boolean active) {
        // Needs onCreateView() to have run, or hiddenIndicator is still null.
        if (active)
            hiddenIndicator.setVisibility(View.GONE);
        else
          hiddenIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
            // Keeps the toggle's icon in step after rotation. It assumes setUp() already ran.
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button press to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBarCompat() {
        return getActivity().getActionBar();
    }

    /**
     * Item ids sent to the activity and stored in each row. They are identifiers, not list
     * indexes.
     */
    public interface NavigationDrawerCallbacks {
        int DRAWER_ITEM_PROFILE_POSITION = 10;
        int DRAWER_ITEM_HOME_POSITION = 0;
        int DRAWER_ITEM_MESSAGES_POSITION = 1;
        int DRAWER_ITEM_LATEST_POSITION = 4;
        int DRAWER_ITEM_SEARCH_POSITION = 5;
        int DRAWER_ITEM_PHOTO_GALLERY = 6;
        int DRAWER_ITEM_NEAR_ME_POSITION = 9;
        int DRAWER_ITEM_NEWEST_POSITION = 8;
        int DRAWER_ITEM_VISITS_POSITION = 3;
        int DRAWER_ITEM_FAVS_POSITION = 7;

        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * One drawer row: its label, optional badge key and icon, and the id reported when it is
     * chosen.
     */
    private class NavigationItem {
        String title;
        /**
         * Null means the row never shows a badge.
         */
        String countKey = null;
        /**
         * 0 means no icon is set, and the adapter then leaves the layout's icon unchanged.
         */
        int iconRes = 0;
        int itemId;

        NavigationItem(String title, int iconRes, int itemId) {
            this.title = title;
            this.itemId = itemId;
            this.iconRes = iconRes;
        }

        NavigationItem(String title, int iconRes, int itemId, String countKey) {
            this.title = title;
            this.itemId = itemId;
            this.countKey = countKey;
            this.iconRes = iconRes;
        }
    }

    /**
     * Draws drawer rows from the shared menuItems list, reusing recycled views where possible.
     */
    private class NavigationAdapter extends ArrayAdapter<NavigationItem> {

        NavigationAdapter(Context context, List<NavigationItem> list) {
            super(context, R.layout.navigation_drawer_list_item, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // The context must be an Activity. The adapter is created with the ListView's
                // context in onCreateView().
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                convertView = inflater.inflate(R.layout.navigation_drawer_list_item, parent, false);
            }
            NavigationItem item = getItem(position);

            TextView listTextView = (TextView) convertView.findViewById(R.id.text_view);
            listTextView.setText(item.title);

            int newItems = 0;
            if (item.countKey != null)
                newItems = AppUtils.parseIntOrZero(SessionStore.getSessionValue(getContext(), item.countKey));

            TextView listCountView = (TextView) convertView.findViewById(R.id.count_text);
            // Only positive counts show a badge; zero keeps its space with INVISIBLE.
            if (newItems > 0) {
                listCountView.setVisibility(View.VISIBLE);
                // The latest/online row gets a grey badge with the full formatted number. Other
                // rows cap at "99+", so 150 shows as "99+" and 42 as "42".
                if (item.itemId==NavigationDrawerCallbacks.DRAWER_ITEM_LATEST_POSITION) {
                    listCountView.setBackgroundResource(R.drawable.navigation_count_background_grey);
                    listCountView.setText(AppUtils.formatNumber(newItems));
                }
                else
                    listCountView.setText(newItems > 99 ? "99+" : String.valueOf(newItems));
            } else
                listCountView.setVisibility(View.INVISIBLE);

            // Only a positive resource id is applied to the icon view.
            if (item.iconRes > 0) {
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                icon.setImageResource(item.iconRes);
            }

            return convertView;
        }
    }
}
