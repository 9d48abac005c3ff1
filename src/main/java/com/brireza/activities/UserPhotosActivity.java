/*
 * Shows another user's or one's own photos as full-screen pages in a ViewPager, built from a JSON
 * array passed in the intent extras. When ads are allowed, one ad page is placed at a computed
 * index, and the photos after it move one page later. The photoUrls and pageFragments arrays are
 * sized to photoCount, and photoCount is final once onCreate finishes. The pager adapter fills and
 * caches fragments in these arrays. The page listener reads them to update the "n / total" title,
 * show or hide the user menu items, and pause or resume the ad.
 */
package com.brireza.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.brireza.ActivitiesSuper.ProfileBaseActivity;
import com.brireza.R;
import com.brireza.Fragments.AdPageFragment;
import com.brireza.Fragments.ImagePageFragment;
import com.brireza.base.BaseSupportFragment;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotosActivity extends ProfileBaseActivity {

    private int photoCount = 0;

    private String[] photoUrls;
    private BaseSupportFragment[] pageFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userId is set before super.onCreate so it is already in place while the base class's
        // onCreate runs.
        userId = getIntent().getExtras().getLong("user_id");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_photos_layout);
        setFullscreen(true);

        // Block screenshots and screen recording of the photos
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        userName = getIntent().getExtras().getString("user_name", "");
        favorite = getIntent().getExtras().getBoolean("is_favorite");
        blocked = getIntent().getExtras().getBoolean("is_blocked");

        // With the empty default, new JSONArray throws JSONException, so photoArray stays null and
        // photoCount stays 0.
        String photosListJson = getIntent().getExtras().getString("photos_list", "");
        isMyProfile = getIntent().getExtras().getBoolean("is_my_profile", false);

        JSONArray photoArray = null;
        try {
            photoArray = new JSONArray(photosListJson);
            photoCount = photoArray.length();
        } catch (JSONException je) {
            Crashlytics.logException(je);
        }

        // Ads are only considered when the screen was not opened from an interstitial and the
        // profile is not the user's own. After that, PreferenceStore has the final say.
        boolean shouldShowAds = !getIntent().getExtras().getBoolean("fromInterstitial", false) && !isMyProfile;
        shouldShowAds = shouldShowAds && PreferenceStore.shouldShowAd(this, photoCount, (MyApplication) getApplication());
        int adPlacement = PreferenceStore.getPhotoAdPosition(this);
        // -1 means there is no ad page. The adapter only treats positions greater than 0 as an ad
        // slot.
        int adPosition = -1;

        try {
            // Pick the page that shows an ad: after a single photo, otherwise by the placement mode
            if (shouldShowAds) {
                // Worked examples: 1 photo puts the ad at index 1, after the photo. 5 photos with
                // placement 2 give min(5,6)=5, the last page. 5 photos with placement 1 give
                // min(2,6)=2. Placement values other than 1 and 2 leave adPosition at -1, so no ad
                // page is added.
                if (photoCount == 1) {
                    adPosition = 1;
                } else if (photoCount >= 2) {
                    if (adPlacement == 2) {
                        adPosition = Math.min(photoCount, 6);
                    } else if (adPlacement == 1) {
                        adPosition = Math.min(photoCount / 2, 6);
                    }
                } else {
                    shouldShowAds = false;
                }
                if (adPosition > 0) {
                    // Adds one page slot for the ad, so the counts shown in the title include it.
                    photoCount++;
                }
            }


            photoUrls = new String[photoCount];
            for (int i = 0; i < photoCount; i++) {
                if (shouldShowAds && i == adPosition) {
                    photoUrls[i] = "ad";
                } else {
                    // Maps a page index back to a JSON index by skipping the ad slot. With 5
                    // photos and the ad at 2, pages 0 and 1 read photos 0 and 1, and pages 3 to 5
                    // read photos 2 to 4.
                    JSONObject photoJson = photoArray.getJSONObject(adPosition > 0 && i > adPosition ? i - 1 : i);
                    photoUrls[i] = photoJson.getString("picture");
                }
            }
        } catch (JSONException je) {
            Crashlytics.logException(je);
        }

        // The title starts on the first page and uses the total that includes any ad page.
        setActionBarTitle("1 / " + photoCount);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotosPagerAdapter(getSupportFragmentManager(), adPosition));
        pager.addOnPageChangeListener(new PhotoPageChangeListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fullscreen flag is applied again on every resume, not only at creation.
        setFullscreen(true);
    }

    private void setFullscreen(boolean fullscreen) {
        // FLAG_FULLSCREEN is used as the mask, so only that bit is set or cleared and the other
        // window flags, such as FLAG_SECURE, are left as they are.
        getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On the user's own profile, none of the user action items are inflated here.
        if (isMyProfile) {
            return super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.user_photo_menu, menu);
            messageItem = menu.findItem(R.id.send_message);
            blockItem = menu.findItem(R.id.action_block);
            favoriteItem = menu.findItem(R.id.add_favorite);
            reportItem = menu.findItem(R.id.action_report);
            // The favorite and block items start out matching the states passed in the extras.
            if (favorite) {
                favoriteItem.setTitle(getString(R.string.remove_from_favorites));
                favoriteItem.setIcon(R.drawable.ic_star_orange_24dp);
            }
            if (blocked) {
                blockItem.setTitle(getString(R.string.unblock_user));
                blockItem.setIcon(R.drawable.ic_not_interested_red_24dp);
            }
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class PhotosPagerAdapter extends FragmentStatePagerAdapter {

        private int adPosition = -1;

        PhotosPagerAdapter(FragmentManager fm, int adPosition) {
            super(fm);
            this.adPosition = adPosition;
            // The constructor allocates the shared fragment cache from photoCount, so the adapter
            // has to be created after the ad slot has been counted.
            pageFragments = new BaseSupportFragment[photoCount];
        }

        @Override
        public Fragment getItem(int position) {
            // Each position's fragment is built once and reused from pageFragments on later calls.
            if (pageFragments[position] == null) {
                if (adPosition > 0 && position == adPosition) {
                    pageFragments[position] = AdPageFragment.newInstance(position);
                } else {
                    pageFragments[position] = ImagePageFragment.newInstance(position, photoUrls[position]);
                }
            }
            return pageFragments[position];
        }

        @Override
        public int getCount() {
            return photoCount;
        }
    }

    private class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setActionBarTitle(position + 1 + " / " + photoCount);
            // The menu is only updated for pages whose fragment already exists in the cache.
            if (pageFragments[position] != null) {
                // The ad page hides the user action items and pauses the ad. Any photo page shows
                // the items again and resumes the ad.
                if (pageFragments[position] instanceof AdPageFragment) {
                    if (messageItem != null) messageItem.setVisible(false);
                    if (blockItem != null) blockItem.setVisible(false);
                    if (favoriteItem != null) favoriteItem.setVisible(false);
                    if (blockItem != null) blockItem.setVisible(false);
                    if (reportItem != null) reportItem.setVisible(false);
                    pauseAd();
                } else {
                    if (messageItem != null) messageItem.setVisible(true);
                    if (blockItem != null) blockItem.setVisible(true);
                    if (favoriteItem != null) favoriteItem.setVisible(true);
                    if (blockItem != null) blockItem.setVisible(true);
                    if (reportItem != null) reportItem.setVisible(true);
                    resumeAd();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public String getAuthUrl() {
        return "UserPhotosActivity";
    }

    /**
     * Gives the shared ad fragment the ad view id for this screen. It reads the ad-free setting
     * from the context of the fragment's view, so it needs getView() to be non-null when it is
     * called.
     */
    public static class AdFragment extends com.brireza.Fragments.AdFragment {
        @Override
        protected int getAdViewId() {
            return R.id.photos_adView;
        }
        @Override
        protected boolean isAdFree() {
            return PreferenceStore.isSnapsAdHidden(getView().getContext());
        }
    }

}
