/*
 * Hosts the signed-in member's screens in a single container that the navigation drawer swaps.
 * onCreate turns the launch intent's selected_fragment extra into a drawer position, which may
 * also start another activity on top. It then sets up the drawer at that position and checks the
 * session. With no session status it restarts at StartActivity. An active status always prepares
 * the rewarded ad and, depending on a preference, the rating prompt. Drawer choices arrive in
 * onNavigationDrawerItemSelected. The Visitors and Gallery choices only request a reward, and
 * their screens open later in onRewardGranted. Intent extras are removed once used so a later
 * selection does not reuse them.
 */
package com.brireza.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.brireza.R;
import com.brireza.ActivitiesSuper.RewardedAdActivity;
import com.brireza.Fragments.NavigationDrawerFragment;
import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.brireza.pushNotification.PushNotificationUtils;
import com.brireza.fragments.FavoriteMeFragment;
import com.brireza.fragments.FavoritesFragment;
import com.brireza.fragments.HomeFragment;
import com.brireza.fragments.MessagesFragment;
import com.brireza.fragments.MyProfileFragment;
import com.brireza.fragments.NearMeFragment;
import com.brireza.fragments.NewestProfilesFragment;
import com.brireza.fragments.PhotoGalleryFragment;
import com.brireza.fragments.RecentlyOnlineFragment;
import com.brireza.fragments.SearchFragment;
import com.brireza.fragments.SearchResultFragment;
import com.brireza.fragments.WhoIViewedFragment;
import com.brireza.fragments.WhoIsOnlineFragment;
import com.brireza.fragments.WhoViewedMeFragment;
import com.brireza.session.SessionStore;

public class MainActivity extends RewardedAdActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static class AdFragment extends com.brireza.Fragments.BaseAdFragment
    {
    }

    /**
     * Drawer positions exchanged with NavigationDrawerFragment. Positions 2 and 11 have no
     * constant, and a position with no case in onNavigationDrawerItemSelected changes nothing.
     */
    private static final int HOME_FRAGMENT = 0;
    private static final int INBOX_FRAGMENT = 1;
    private static final int VISITORS_FRAGMENT = 3;
    private static final int ONLINE_FRAGMENT = 4;
    private static final int SEARCH_FRAGMENT = 5;
    private static final int GALLERY_FRAGMENT = 6;
    private static final int FAVORITE_FRAGMENT = 7;
    private static final int NEWEST_FRAGMENT = 8;
    private static final int NEAR_ME_FRAGMENT = 9;
    private static final int PROFILE_FRAGMENT = 10;
    private static final int FAVORITED_ME_FRAGMENT = 12;


    private NavigationDrawerFragment drawerFragment;
    private boolean contactListShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);


        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Must run before setUp, because resolveStartSection both picks the first position and may
        // start another activity on top of this one.
        int startSection = resolveStartSection();

        drawerFragment.setUp(startSection, R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // The update prompt appears only when opening on Home right after LoginActivity, which
        // sets isPostLogin.
        if (startSection == HOME_FRAGMENT) {

            if(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("isPostLogin")){
                showUpdatePrompt();
            }
        }

        // A null status means there is no usable session. restartToStart finishes the activity and
        // clears the session, and the return skips the rating and ad setup below.
        if (SessionManager.getStatus(this) == null) {

            restartToStart();
            return;
        }

        if (SessionManager.isActiveStatus(this)) {

            // Set up only when the has_ratings preference is true. AppRate waits for at least 2
            // days and 7 launches, and it is given a custom dialog whose title, message and rate
            // button text go through replaceAppName.
            if (PreferenceStore.getBoolean(this, "has_ratings", false)) {

                com.tjeannin.apprate.AppRate appRate = new com.tjeannin.apprate.AppRate(this).setMinDaysUntilPrompt(2L).setMinLaunchesUntilPrompt(7L);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(ResourceUtils.replaceAppName(this, getString(R.string.rate_title)));
                builder.setMessage(ResourceUtils.replaceAppName(this, getString(R.string.rate_message)));
                builder.setNegativeButton(getString(R.string.rate_negative_btn), null);
                builder.setPositiveButton(ResourceUtils.replaceAppName(this, getString(R.string.rate_btn)), null);
                builder.setNeutralButton(getString(R.string.rate_remind_btn), null);
                builder.create();

                appRate.setCustomDialog(builder);
                appRate.init();
            }

            // Rewarded ads are prepared only for an active status.
            setupRewardedAd();
        }


    }


    @Override
    protected void onRewardGranted(String location) {
        switch (location) {


            case "Visitors":
                showWhoViewedMe();
                break;

            case "Favs":
                showWhoFavoritedMe();
                break;

            case "Gallery":
                showPhotoGallery();

                break;

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer state is synced in onPostCreate, after the activity has restored its saved
        // state.
        drawerFragment.syncDrawerState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNotifications(false);

        // Called on every return to the foreground, not only on first launch.
        PushNotificationUtils.registerIfNeeded(this);
    }

    @Override
    public void onBackPressed() {

        // MessagesFragment gets the first chance to handle Back, and a true return consumes the
        // event. The check uses exact class equality, so subclasses are not matched. Otherwise,
        // leaving requires confirming the dialog, whose positive button calls the framework's
        // onBackPressed through MainActivity.super.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment.getClass().equals(MessagesFragment.class)) {

            MessagesFragment messagesFragment = (MessagesFragment) fragment;
            if (messagesFragment.onBackPressed()) {
                return;
            }
        }
        AppUtils.showConfirmDialog(this, ResourceUtils.replaceAppName(this, getString(R.string.sure_to_exit)),
                getString(R.string.yes_txt), getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        MainActivity.super.onBackPressed();
                    }
                });
    }

    private void showUpdatePrompt() {

        // Returns without a prompt when an update is required. The optional prompt appears only
        // when isNewVersionAvailable is true.
        if (AppUtils.isUpdateRequired(this)) {
            return;
        }

        if (AppUtils.isNewVersionAvailable(this)) {

            AppUtils.showConfirmDialog(this, ResourceUtils.replaceAppName(this, getString(R.string.new_version_alert)),
                    getString(R.string.yes_txt), getString(R.string.no_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            // The dialog is dismissed, then a view intent opens the link stored
                            // under the playstore_link preference.
                            String link = PreferenceStore.getString(MainActivity.this, "playstore_link", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        }
                    });
        }
    }

    /**
     * Converts the selected_fragment extra, which defaults to 0, into a drawer position. Codes 10,
     * 30, 25, 110, 444, 333 and 555 map directly to Inbox, Favorited-me, Visitors, Newest,
     * Favorited-me, Online and Gallery. Every other code returns Home, sometimes after starting
     * another activity. For example, 25 returns VISITORS_FRAGMENT (3), which the drawer then sends
     * through requestReward("Visitors").
     */
    private int resolveStartSection() {

        int fragment = 0;

        if (getIntent().getExtras() != null) {

            fragment = getIntent().getExtras().getInt("selected_fragment", 0);
        }
        if (fragment == 10) {

            return INBOX_FRAGMENT;
        }
        if (fragment == 30) {

            return FAVORITED_ME_FRAGMENT;
        }
        if (fragment == 25) {

            return VISITORS_FRAGMENT;
        }
        if (fragment == 110) {

            return NEWEST_FRAGMENT;
        }

        if (fragment == 444) {

            return FAVORITED_ME_FRAGMENT;
        }

        if (fragment == 333) {

            return ONLINE_FRAGMENT;
        }

        if (fragment == 555) {

            return GALLERY_FRAGMENT;
        }
        // openUnapprovedScreen is called and the method continues, so code 65 ends at the final
        // Home return.
        if (fragment == 65) {

            openUnapprovedScreen();
        }
        // user_id arrives as a string. A value that cannot be parsed is logged and leaves 0, and
        // any id of 0 or less returns Home without opening anything. Otherwise the profile opens,
        // with is_my_profile true only when the id's decimal text equals the session user id, such
        // as 42 against "42".
        if (fragment == 53) {

            long userID = 0;
            try {

                userID = Long.parseLong(getIntent().getExtras().getString("user_id", "0"));
            } catch (Exception e) {

                AppUtils.logException(e);
            }
            if (userID <= 0) {

                return HOME_FRAGMENT;
            }

            {
                Intent profileIntent = new Intent(this, UserProfileActivity.class);
                profileIntent.putExtra("user_id", userID);
                profileIntent.putExtra("is_my_profile", String.valueOf(userID).equals(SessionManager.getUserId(this)));
                this.startActivity(profileIntent);
            }
        } else if ((fragment == 51 || fragment == 52) && AppUtils.parseIntOrZero(SessionManager.getUserId(this)) > 0) {

            Intent profileIntent = new Intent(this, UserProfileActivity.class);
            profileIntent.putExtra("user_id", (long) Integer.parseInt(SessionManager.getUserId(this)));
            profileIntent.putExtra("is_my_profile", true);
            this.startActivity(profileIntent);
        } else if (fragment == 112) {

            Intent changeEmail = new Intent(this, ChangeEmailActivity.class);
            changeEmail.putExtra("is_registering", false);
            this.startActivity(changeEmail);
        } else if (fragment == 40 || fragment == 50) {

            Intent editPhotos = new Intent(this, PhotosEditActivity.class);
            this.startActivity(editPhotos);
        } else if (fragment == 556) {

            return HOME_FRAGMENT;
        }

        return HOME_FRAGMENT;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Each case replaces the container's fragment and sets the action-bar title. The
        // exceptions are Visitors and Gallery, which only request a reward.
        switch (position) {
            case HOME_FRAGMENT:
                showHomeFragment();
                break;
            case INBOX_FRAGMENT:
                MessagesFragment messagesFragment = new MessagesFragment();
                // fromID is removed after it is handed to the fragment, so a later Inbox selection
                // with the same intent does not highlight that user again. Message notifications
                // are cancelled once the inbox is shown.
                if(getIntent().getExtras() != null){
                    messagesFragment.setHighlightUserId(getIntent().getExtras().getString("fromID", null));
                    getIntent().removeExtra("fromID");
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, messagesFragment).commit();
                setActionBarTitle(getString(R.string.inbox_fragment_title));

                PushNotificationUtils.cancelMsgNotifications(this);
                break;
            case VISITORS_FRAGMENT:

                requestReward("Visitors");
                break;


            case GALLERY_FRAGMENT:

                requestReward("Gallery");

                break;
            case ONLINE_FRAGMENT:

                // ResourceUtils.isBuzzArab decides which online list appears, and each branch sets
                // its matching title.
                if(ResourceUtils.isBuzzArab(this)){
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new WhoIsOnlineFragment()).commit();
                    setActionBarTitle(getString(R.string.who_is_online_fragment_title));
                }else{
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new RecentlyOnlineFragment()).commit();
                    setActionBarTitle(getString(R.string.recently_online_fragment_title));
                }
                break;
            case SEARCH_FRAGMENT:

                showSearchResults();
                break;
            case FAVORITE_FRAGMENT:
                // When the new_favs value parses above zero, the Favorites item shows who
                // favorited the member instead of the member's own list. For example, "3" opens
                // FavoriteMeFragment and "0" opens FavoritesFragment.
                if (AppUtils.parseIntOrZero(PreferenceStore.getString(this, "new_favs", "session_Prefs")) > 0) {

                    showWhoFavoritedMe();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoritesFragment()).commit();
                    setActionBarTitle(getString(R.string.favorites_fragment_title));
                }
                break;
            case NEWEST_FRAGMENT:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new NewestProfilesFragment()).commit();
                setActionBarTitle(getString(R.string.newest_members_fragment_title));
                break;
            case NEAR_ME_FRAGMENT:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new NearMeFragment()).commit();

                // A stored members_near_me_label replaces the built-in title whenever it is not
                // null.
                String nearMeTitle = PreferenceStore.getString(this, "members_near_me_label", null);
                if (nearMeTitle == null) {

                    setActionBarTitle(getString(R.string.members_near_me));
                } else {
                    setActionBarTitle(nearMeTitle);
                }
                break;

            case PROFILE_FRAGMENT:
                showMyProfile();
                break;

            case FAVORITED_ME_FRAGMENT:
                showWhoFavoritedMe();
                break;


        }
    }

    /**
     * confcode is passed to HomeFragment only when the launch code is 556. Both extras are then
     * removed so a later Home selection does not pass the code again. Any exception is sent to
     * CrashLogger, and Home still opens.
     */
    private void showHomeFragment() {

        HomeFragment homeFragment = new HomeFragment();
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().getInt("selected_fragment", 0) == 556) {

                String confCode = getIntent().getExtras().getString("confcode", "");
                homeFragment.setConfirmationCode(confCode);
                getIntent().removeExtra("selected_fragment");
                getIntent().removeExtra("confcode");
            }
        } catch (Exception e) {

            CrashLogger.logToFabric(e);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
        setActionBarTitle(getString(R.string.home_fragment_header));
    }

    private void showPhotoGallery() {

        // commitAllowingStateLoss lets the replacement happen even after the activity's state has
        // been saved, though it can then be lost on restore. The gallery, favorited-me, viewers
        // and search-menu screens use it; the others use commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PhotoGalleryFragment()).commitAllowingStateLoss();
        setActionBarTitle(getString(R.string.photo_gallery));
    }

    private void showMyProfile() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyProfileFragment()).commit();
        setActionBarTitle(getString(R.string.my_profile_fragment_title));
    }

    public void showFavorites() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoritesFragment()).commit();
        setActionBarTitle(getString(R.string.favorites_fragment_title));

    }

    public void showWhoFavoritedMe() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new FavoriteMeFragment()).commitAllowingStateLoss();
        setActionBarTitle(getString(R.string.who_fav_me));

        PushNotificationUtils.cancelFavNotifications(this);
    }

    public void showWhoIViewed() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new WhoIViewedFragment()).commit();
        setActionBarTitle(getString(R.string.who_i_viewed));
    }

    public void showWhoViewedMe() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new WhoViewedMeFragment()).commitAllowingStateLoss();
        setActionBarTitle(getString(R.string.who_viewed_me_fragment_title));
        // new_views is set back to "0" in the session store once the viewers list is shown.
        SessionStore.saveSessionValue(this, "new_views", "0");
    }

    public void showSearchMenu() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchFragment()).commitAllowingStateLoss();
        setActionBarTitle(getString(R.string.search_txt));
    }

    public void showSearchResults() {

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchResultFragment()).commit();
        setActionBarTitle(getString(R.string.search_txt));
    }

    /**
     * The steps run in order: finish, wipe the session, then open StartActivity with the task
     * cleared, so nothing from the signed-in stack is reachable by Back. show_pwd false matches
     * the logout path in LoginIncompleteActivity.
     */
    public void restartToStart() {
        finish();
        SessionStore.clearSession(this);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.putExtra("show_pwd", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void setContactListShown(boolean shown) {
        contactListShown = shown;
    }

    /**
     * Forwards directly to the drawer fragment's setUserActive.
     */
    public void setDrawerEnabled(boolean enabled){
        drawerFragment.setUserActive(enabled);
    }

    @Override
    public String getAuthUrl() {

        return "MainActivity";
    }

}
