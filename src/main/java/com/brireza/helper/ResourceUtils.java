/*
 * Looks up string, bool and drawable resources by name in the app's own package, and reads two
 * call flags from PreferenceStore. Most public getters are one-line wrappers that pass a fixed
 * resource name to getBooleanResource or getStringResource. The two lookups differ on failure: the
 * boolean one turns any exception into false, while the string one rethrows.
 */
package com.brireza.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

public class ResourceUtils {
    public static String getFbPhotoAdId(Context context) {
        return getStringResource(context, "fb_photo_ad_id");
    }

    public static String getServerUrl(Context context) {
        return getStringResource(context, "server_url");
    }

    public static String getPostPath(Context context) {
        return getStringResource(context, "post_path");
    }

    public static String getLoginPath(Context context) {
        return getStringResource(context, "login_path");
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static String getAppName(Context context) {
        return getStringResource(context, "app_name");
    }

    public static boolean isBaTurk(Context context) {
        return getBooleanResource(context, "is_ba_turk");
    }

    public static boolean isBuzzArab(Context context) {
        return getBooleanResource(context, "is_buzz_arab");
    }

    public static boolean isBuzzMuslim(Context context) {
        return getBooleanResource(context, "is_buzz_muslim");
    }

    public static boolean hasHijabQuestion(Context context) {
        return getBooleanResource(context, "has_hijab_question");
    }

    public static boolean hasArabic(Context context) {
        return getBooleanResource(context, "has_arabic");
    }

    public static boolean isAlternateBrand(Context context) {
        return getBooleanResource(context, "is_alternate_brand");
    }

    public static boolean isOtherAppsAllowed(Context context) {
        return getBooleanResource(context, "is_other_apps_allowed");
    }

    /**
     * Any exception yields false, including a missing name (getIdentifier returns 0, which
     * getBoolean rejects), so a build without a flag reads it as off.
     */
    private static boolean getBooleanResource(Context context, String stringName) {
        // Retrieve the resources by name
        try {
            int resourceId = context.getResources().getIdentifier(stringName, "bool", getPackageName(context));
            return context.getResources().getBoolean(resourceId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the boolean lookup, failures are not swallowed: only NullPointerException is caught,
     * logged with the requested name and rethrown, and a missing name's lookup error passes
     * straight to the caller.
     */
    public static String getStringResource(Context context, String stringName) {
        // Retrieve the resources by name
        try {
            int resourceId = context.getResources().getIdentifier(stringName, "string", getPackageName(context));
            return context.getResources().getString(resourceId);
        } catch (NullPointerException exNull) {
            Crashlytics.log("getStringResourcesByName_null");
            Crashlytics.setString("stringName", stringName);
            throw exNull;
        }
    }

    /**
     * Nothing is caught here, so a missing drawable name passes id 0 to ContextCompat and any
     * failure reaches the caller.
     */
    public static Drawable getDrawableResource(Context context, String stringName) {
        int resourceId = context.getResources().getIdentifier(stringName, "drawable", getPackageName(context));
        return ContextCompat.getDrawable(context, resourceId);
    }

    /**
     * Replaces every occurrence of APPNAME, so "Welcome to APPNAME" becomes "Welcome to " followed
     * by the app_name text.
     */
    public static String replaceAppName(Context context, String string) {
        return string.replace("APPNAME", getAppName(context));
    }

    public static boolean isSinchEnabled(Context context) {
        return PreferenceStore.getBoolean(context, "sinch_enabled", false);
    }

    /**
     * Video needs both flags; with sinch_enabled false it returns false without reading the video
     * flag.
     */
    public static boolean isSinchVideoEnabled(Context context) {
        return isSinchEnabled(context) && PreferenceStore.getBoolean(context, "sinch_video_enabled", false);
    }
}
