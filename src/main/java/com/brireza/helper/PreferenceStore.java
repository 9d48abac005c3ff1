/*
 * Reads and writes app settings in Android SharedPreferences through typed set/get helpers that
 * the named accessors below build on. Each accessor fixes a key and a default, so a key that was
 * never written returns that default. The page-ad methods share one stored counter:
 * incrementPageAdsCounter raises it, capped at the page frequency, and shouldShowPageAd resets it
 * to zero each time it answers true. Frequencies are adjusted by AppUtils.isMale before use.
 */
package com.brireza.helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Every value lives in the "sharedPreference" file. The only exception is getString called with a
 * non-null third argument.
 */
public class PreferenceStore {
    // Set String
    public static void setString(Context context, String key, String value) {
        // The file is opened on each call. apply updates the in-memory values at once and writes
        // to disk in the background, so a read right after sees the new value.
        SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreference.edit();
        e.putString(key, value).apply();
    }

    // Get String; the third argument names the preferences file
    public static String getString(Context context, String key, String prefsName) {
        // A missing key always returns null, whichever file is read.
        if (prefsName == null) {
            prefsName = "sharedPreference";
        }
        SharedPreferences sharedPreference = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreference.getString(key, null);
    }

    // Set Boolean
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreference.edit();
        e.putBoolean(key, value).apply();
    }

    // Get Boolean
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        return sharedPreference.getBoolean(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreference.edit();
        e.putInt(key, value).apply();
    }

    // Get Int
    public static int getInt(Context context, String key, int value) {
        SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        return sharedPreference.getInt(key, value);
    }

    /**
     * Returns the JSONArray stored under key in shared preferences, or null.
     */
    public static JSONArray getJsonArray(Context context, String key) {
        try {
            SharedPreferences sharedPreference = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
            // A missing key yields null and malformed text fails to parse. Either way the
            // constructor throws and the catch returns null, so callers cannot tell the two cases
            // apart.
            return new JSONArray(sharedPreference.getString(key, null));
        } catch (Exception e) {
            return null;
        }
    }


    public static int getPhotoAdPosition(Context context) {
        return getInt(context, "photo_ad_pos", 1);
    }

    public static int getAdMode(Context context) {
        return getInt(context, "ad_mode", 1);
    }

    static int getPhotoAdFrequency(Context context) {
        return getInt(context, "photo_ad_freq", 1);
    }

    public static boolean isPhotoAdCustomColors(Context context) {
        return getBoolean(context, "photo_ad_custom_colors", false);
    }

    public static boolean isAdsHidden(Context context) {
        return getBoolean(context, "hide_ads", false);
    }

    public static boolean isNohaAds(Context context) {
        return getBoolean(context, "noha_ads", false);
    }


    public static boolean isHpAdHidden(Context context) {
        return getBoolean(context, "hide_hp_ad", false);
    }

    public static boolean isSimilarAdHidden(Context context) {
        return getBoolean(context, "hide_similar_ad", false);
    }

    public static boolean isSnapsAdHidden(Context context) {
        return getBoolean(context, "hide_snaps_ad", false);
    }


    public static boolean shouldShowMessageAds(Context context) {
        // Inverted: a stored true for "message_page_ads" hides message ads, and an unset key shows
        // them.
        return !getBoolean(context, "message_page_ads", false);
    }

    private static boolean isPageAdsShown(Context context) {
        return getBoolean(context, "page_ads_show", false);
    }

    public static boolean isDataDetectorPhoneNumbers(Context context) {
        return getBoolean(context, "data_detector_phone_numbers", false);
    }

    public static boolean isDataDetectorLinks(Context context) {
        return getBoolean(context, "data_detector_links", false);
    }

    public static boolean isCloseConnection(Context context) {
        return getBoolean(context, "close_connection", false);
    }

    public static boolean isMsgProgress(Context context) {
        return getBoolean(context, "msg_progress", false);
    }

    public static boolean hasMembersNearMe(Context context) {
        return getBoolean(context, "has_members_near_me", false);
    }

    public static boolean hasSignOut(Context context) {
        return getBoolean(context, "has_sign_out", false);
    }

    public static int getMembersNearMeDefaultSince(Context context) {
        return getInt(context, "members_near_me_default_since", -1);
    }

    public static int getFavNotifCount(Context context) {
        return getInt(context, "fav_notif_count", 0);
    }

    public static boolean shouldShowAd(Context context, int index, MyApplication app) {
        // app.shouldShowAd is called only when ads are not hidden, because && stops at the first
        // false.
        return !PreferenceStore.isAdsHidden(context) && app.shouldShowAd(index);
    }

    public static boolean shouldShowPageAd(Context context) {
        boolean showProfileAds = false;
        // Both the global hide flag and page_ads_show must allow ads. Otherwise the counter is
        // left untouched and false is returned.
        if (!PreferenceStore.isAdsHidden(context) && isPageAdsShown(context)) {
            // Check if Page Ad should be shown based on Profile Specific frequency
            showProfileAds = getPageAdsShowCounter(context) >= getPageAdsProfileFreq(context);
            // Resetting on a true answer makes the next page ad wait for a full frequency of
            // increments. For a frequency of 6, the counter must climb from 0 back to 6.
            if (showProfileAds) {
                setPageAdsShowCounter(context, 0);
            }
        }
        return showProfileAds;
    }

    private static int getPageAdsShowCounter(Context context) {
        return getInt(context, "page_ads_show_counter", 0);
    }

    private static void setPageAdsShowCounter(Context context, int value) {
        setInt(context, "page_ads_show_counter", value);
    }

    public static void incrementPageAdsCounter(Context context) {
        // The counter is capped at the current frequency. With a frequency of 4, a counter at 4
        // stays at 4 and the next shouldShowPageAd answers true.
        setInt(context, "page_ads_show_counter", Math.min(getPageAdsProfileFreq(context), getPageAdsShowCounter(context) + 1));
    }

    private static int getPageAdsProfileFreq(Context context) {
        int value = getInt(context, "page_ads_profile_freq", 0);
        // The result is at least 4. A stored 10 gives 8 for a male user and 10 otherwise; a stored
        // 5 for a male user gives 3, which is raised to 4; an unset key gives 4.
        return Math.max(4, (AppUtils.isMale(context)) ? value - 2 : value);
    }

    public static int getListingAdsFreq(Context context) {
        int value = getInt(context, "listing_ads_freq", 0);
        // A stored 0 or an unset key returns 0 as is, unlike the page frequency. Otherwise the
        // result is at least 8: for a male user, a stored 10 gives 6, raised to 8, and a stored 20
        // gives 16.
        return (value == 0) ? 0 : Math.max(8, (AppUtils.isMale(context)) ? value - 4 : value);
    }

    public static String getPlayStoreDevLink(Context context) {
        // A null file name makes getString read the main file, so this returns null until the link
        // is stored.
        return getString(context, "playstore_dev_link", null);
    }

    public static boolean isRewardedEnabled(Context context) {
        return !getBoolean(context, "hide_rewarded", false);
    }

    public static boolean shouldShowNewest(Context context) {
        // Male users always get true. Others get true unless "hide_f_newest" is stored as true.
        return !getBoolean(context, "hide_f_newest", false) || AppUtils.isMale(context);
    }
}
