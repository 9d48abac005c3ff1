package com.brireza.helper;

import android.content.Context;

/**
 * Some utility methods about User session status.
 * 
 * 
 */
public class SessionManager {

    /**
     * Tests whether user has an active account.
     * 
     * @param context
     * @return true if user is active, else false
     */
    public static boolean isActiveStatus(Context context) {
        // The comparison ignores case. A missing status gives false.
        String status=getStatus(context);
        if(status != null && status.equalsIgnoreCase("active"))
            return true;
        else
            return false;
    }

    public static boolean isUnapprovedStatus(Context context) {
        String status=getStatus(context);
        return status != null && status.equalsIgnoreCase("unapproved");
    }

    public static boolean isIncompleteStatus(Context context) {
        String status = getStatus(context);
        return status != null && status.equalsIgnoreCase("incomplete");
    }

    public static void setFbLogin(Context context, boolean iFbLogin){
        // Stored in the default "sharedPreference" file, not in "session_Prefs".
        PreferenceStore.setBoolean(context, "is_fb_login", iFbLogin);
    }

    public static boolean isFbLogin(Context context) {
        return PreferenceStore.getBoolean(context, "is_fb_login", false);
    }

    public static void setSocialLogin(Context context, boolean iSocialLogin){
        PreferenceStore.setBoolean(context, "is_social_login", iSocialLogin);
    }

    public static boolean isSocialLogin(Context context) {
        return PreferenceStore.getBoolean(context, "is_social_login", false);
    }

    /**
     * Resets both social and Facebook login flags together.
     */
    public static void clearLoginFlags(Context context) {
        setSocialLogin(context, false);
        setFbLogin(context, false);
    }

    public static boolean hasUserEmail(Context context) {
        // Checks the "userEmail" key in the default file. getEmail reads a different key, "email",
        // from "session_Prefs".
        return PreferenceStore.getString(context, "userEmail", null) != null;
    }

    // function returning email of logged in user
    public static String getEmail(Context context){
        // Session fields are read from the "session_Prefs" file. The third argument of getString
        // selects that file.
        return PreferenceStore.getString(context,"email","session_Prefs");
    }

    // function returning password of logged in user
    public static String getUserPassword(Context context){
        // Unlike the other session fields, the password is read from the default
        // "sharedPreference" file.
        return PreferenceStore.getString(context,"userPassword",null);
    }

    // function returning username of logged in or incomplete user
    public static String getUsername(Context context){
        return PreferenceStore.getString(context,"username","session_Prefs");
    }

    // function returning userid of logged in or incomplete user
    public static String getUserId(Context context){
        return PreferenceStore.getString(context,"userid","session_Prefs");
    }

    public static String getGender(Context context){
        return PreferenceStore.getString(context,"gender","session_Prefs");
    }

    // function returning status of user(active, unapproved, incomplete etc)
    public static String getStatus(Context context){
        return PreferenceStore.getString(context,"status","session_Prefs");
    }

    // function returning true or false if account is active or not
    public static Boolean isActiveAccount(Context context){
        String active=PreferenceStore.getString(context,"active","session_Prefs");
        // A missing value returns false without calling isTrueValue.
        if(active==null){
            return false;
        }
        return AppUtils.isTrueValue(active);
    }

    public static Boolean isEmailValidated(Context context){
        String emailValidated = PreferenceStore.getString(context,"email_validated","session_Prefs");
        return AppUtils.isTrueValue(emailValidated);
    }

    public static Boolean isEmailBounced(Context context){
        String emailBounced = PreferenceStore.getString(context,"email_bounced","session_Prefs");
        return AppUtils.isTrueValue(emailBounced);
    }
}
