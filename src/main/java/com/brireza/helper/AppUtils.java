/*
 * Static helpers shared across the app. They build ad requests from stored profile data and send
 * events to Facebook and Firebase. They persist credentials, rewards and flags through
 * SessionStore and PreferenceStore, check the resource language and read JSON with fallback
 * defaults. Shared state lives only in those stores: getTimezoneOffset writes "tz", which
 * getRelativeTime reads, and saveLoginCredentials fills the slots that fillLastCredentials later
 * restores. Most methods catch their own exceptions and return a default value instead of
 * throwing.
 */
package com.brireza.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brireza.R;
import com.brireza.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAdView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Only English, French and Arabic count; the Turkish, Spanish and Italian checks below do not
     * make a language supported here.
     */
    public static boolean isSupportedLanguage(Context context) {
        return isEnglish(context) || isFrench(context) || isArabic(context);
    }

    /**
     * A cut result is exactly len characters including the three dots, e.g. 12 characters with len
     * 10 keeps 7 plus "...". A null text or a len below 3 throws inside the try, and the input is
     * returned as is.
     */
    public static String truncateText(String text, int len) {
        try {
            if (text.length() > len) {
                return text.substring(0, len - 3) + "...";
            }
        } catch (Exception e) {
            logException(e);
        }

        return text;
    }

    public static AdRequest buildAdRequest(Context context) {
        // Gender code for setGender: 0 when unknown, 1 for "M" and 2 for "F", as returned by
        // SessionManager.
        int gender = 0;
        if (isFemale(context))
            gender = 2;
        else if (isMale(context))
            gender = 1;

        AdRequest.Builder builder = new AdRequest.Builder();
        try {
            // Birthdate parts are stored as strings; a missing or non-numeric part makes
            // Integer.valueOf throw, and the catch leaves the request without a birthday.
            int month = Integer.valueOf(SessionStore.getSessionValue(context, "birthdate.m"));
            int day = Integer.valueOf(SessionStore.getSessionValue(context, "birthdate.d"));
            int year = Integer.valueOf(SessionStore.getSessionValue(context, "birthdate.y"));

            // The stored month is 1-based and GregorianCalendar months are 0-based, so a stored
            // "3" becomes index 2; any zero part skips the birthday.
            if (month > 0 && day > 0 && year > 0)
                builder.setBirthday(new GregorianCalendar(year, month - 1, day).getTime());
        } catch (Exception e) {
            logException(e);
        }
        return builder
                .setGender(gender)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
    }

    private static boolean isFemale(Context context) {
        String gender = SessionManager.getGender(context);
        return gender != null && gender.equalsIgnoreCase("F");
    }

    public static boolean isMale(Context context) {
        String gender = SessionManager.getGender(context);
        return gender != null && gender.equalsIgnoreCase("M");
    }

    /**
     * Each helper catches its own errors, so a Facebook failure does not stop the Firebase call.
     */
    public static void logEvent(Context context, String event) {
        logFacebookEvent(context, event);
        logFirebaseEvent(context, event);
    }

    public static void logFacebookEvent(Context context, String event) {
        try {
            AppEventsLogger.newLogger(context).logEvent(event);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logFirebaseEvent(Context context, String event) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                // Null params sends the event with no parameters; logEventWithParam and
                // logAnalyticsEvent are the variants that attach a Bundle.
                firebaseAnalytics.logEvent(event, null);
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Wraps one string pair in a Bundle and delegates to logAnalyticsEvent, so the event reaches
     * Firebase only, not Facebook.
     */
    public static void logEventWithParam(Context context, String event, String paramName, String paramValue) {
        try {
            Bundle params = new Bundle();
            params.putString(paramName, paramValue);
            logAnalyticsEvent(context, event, params);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logAnalyticsEvent(Context context, String event, Bundle params) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(event, params);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * User id, Status and Gender are each set only when SessionManager returns non-null, so a
     * missing value leaves whatever Firebase already holds.
     */
    public static void updateAnalyticsUser(Context context) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (firebaseAnalytics != null) {
                if (SessionManager.getUserId(context) != null)
                    firebaseAnalytics.setUserId(SessionManager.getUserId(context));
                if (SessionManager.getStatus(context) != null)
                    firebaseAnalytics.setUserProperty("Status", SessionManager.getStatus(context));
                if (SessionManager.getGender(context) != null)
                    firebaseAnalytics.setUserProperty("Gender", SessionManager.getGender(context));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logCrashlytics(String msg) {
        Crashlytics.log(msg);
    }


    /**
     * These three methods share the "deviceAuthTokenSent" flag; it reads false until
     * setDeviceAuthTokenSent runs and again after clearDeviceAuthTokenSent.
     */
    public static boolean isDeviceAuthTokenSent(Context context) {
        return PreferenceStore.getBoolean(context, "deviceAuthTokenSent", false);
    }

    public static void setDeviceAuthTokenSent(Context context) {
        PreferenceStore.setBoolean(context, "deviceAuthTokenSent", true);
    }

    public static void clearDeviceAuthTokenSent(Context context) {
        PreferenceStore.setBoolean(context, "deviceAuthTokenSent", false);
    }



    //-------------------------------------Rewards---------------
    public static void markDidEverLogin(Context context) {
        SessionStore.savePersistBoolean(context, "did_ever_login", true);
    }
    public static boolean didEverLogin(Context context) {
        return SessionStore.getPersistBoolean(context, "did_ever_login", false);
    }


    /**
     * Stores the current time in whole seconds under "reward" plus the name; names rejected by
     * isBlankValue, including "0", are not recorded.
     */
    public static void saveReward(Context context, String name) {
        if (isBlankValue(name))
            return;

        String key = "reward" + name;
        SessionStore.savePersistString(context, key, String.valueOf(new Date().getTime() / 1000L));
    }

    /**
     * True when no time is stored, when the stored time is in the future, or when at least 604800
     * seconds (7 days) have passed. Example: stored 1000 and now 605800 gives 604800, so the
     * reward is claimable, while now 605799 is not. A stored value that fails to parse yields
     * false.
     */
    public static boolean canClaimReward(Context context, String name) {
        if (isBlankValue(name))
            return false;

        String key = "reward" + name;
        try {
            String rewardTime = SessionStore.getPersistString(context, key);
            if (rewardTime == null || rewardTime.isEmpty()) {
                return true;
            }
            Long elapsed = new Date().getTime() / 1000L - Long.parseLong(rewardTime);
            return elapsed < 0 || elapsed >= (86400L * 7);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Also records the address as the last username, which fillLastCredentials later puts back
     * into the login form.
     */
    public static void saveUserEmail(Context context, String email) {
        PreferenceStore.setString(context, "userEmail", email);
        saveLastUsername(context, email);
    }

    /**
     * Mirrors the password into the persisted last-password slot that fillLastCredentials reads.
     */
    public static void savePassword(Context context, String password, boolean reExpired) {
        PreferenceStore.setString(context, "userPassword", password);
        saveLastPassword(context, password);
    }


    public static void saveLoginCredentials(Context context, String email, String password) {
        // Runs before the credential writes, so didEverLogin turns true even if a later write
        // throws.
        markDidEverLogin(context);

        saveUserEmail(context, email);
        savePassword(context, password, false);
    }

    private static void saveLastUsername(Context context, String username) {
        // For social logins null is written, replacing any username saved earlier; getLastUsername
        // likewise returns null in that case.
        if (SessionManager.isSocialLogin(context))
            username = null;
        SessionStore.savePersistString(context, "last_username", username);
    }

    public static String getLastUsername(Context context) {
        if (SessionManager.isSocialLogin(context))
            return null;
        return SessionStore.getPersistString(context, "last_username");
    }

    private static void saveLastPassword(Context context, String password) {
        if (SessionManager.isSocialLogin(context))
            password = null;
        SessionStore.savePersistString(context, "last_pwd", password);
    }

    private static String getLastPassword(Context context) {
        if (SessionManager.isSocialLogin(context))
            return null;
        return SessionStore.getPersistString(context, "last_pwd");
    }

    public static void fillLastCredentials(Activity activity, EditText edUsername, EditText edPassword) {
        // The username is always restored, but the password only when the launching intent has
        // show_pwd set to true; redirectToStart in BaseGoogleActivity sends it as false.
        edUsername.setText(AppUtils.getLastUsername(activity));
        if (activity.getIntent().getBooleanExtra("show_pwd", false))
            edPassword.setText(AppUtils.getLastPassword(activity));
    }

    public static String formatNumber(int number) {
        // Uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English locale.
        return NumberFormat.getInstance().format(number);
    }

    /**
     * Null, empty or non-numeric text and values outside int range all yield 0.
     */
    public static int parseIntOrZero(String text) {
        int parsed = 0;
        try {
            parsed = Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }
        return parsed;
    }


    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEnglish(Context context) {
        // The language checks compare R.string.lang case-insensitively, so the result follows the
        // resource set the system selected, not any stored setting.
        return context.getString(R.string.lang).equalsIgnoreCase("en");
    }

    public static boolean isTurkish(Context context) {
        return context.getString(R.string.lang).equalsIgnoreCase("tr");
    }

    private static boolean isFrench(Context context) {
        return context.getString(R.string.lang).equalsIgnoreCase("fr");
    }

    public static boolean isSpanish(Context context) {
        return context.getString(R.string.lang).equalsIgnoreCase("es");
    }

    public static boolean isItalian(Context context) {
        return context.getString(R.string.lang).equalsIgnoreCase("it");
    }

    public static boolean isArabic(Context context) {
        // Both the lang string and ResourceUtils.hasArabic must agree; this check also enlarges
        // dialog button text in showAlertDialog.
        return context.getString(R.string.lang).equalsIgnoreCase("ar") && ResourceUtils.hasArabic(context);
    }

    public static String getProfileSnap(Context context) {
        return PreferenceStore.getString(context, "my_profile_snap", "session_Prefs");
    }

    public static boolean isTrueValue(String val) {
        // Accepts "true" in any case or "1"; null and any other text give false.
        return val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1"));
    }

    public static String getCountry(Context context) {
        return PreferenceStore.getString(context, "country", "session_Prefs");
    }


    public static String getAppVersion(Context context) {
        // Falls back to "1" when the package lookup fails; otherwise it is versionName, which the
        // version checks parse as a number.
        String appVersion = "1";
        try {
            appVersion = context.getPackageManager().getPackageInfo(ResourceUtils.getPackageName(context), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

    public static boolean isUpdateRequired(Context context) {
        int minVersion = PreferenceStore.getInt(context, "min_version", 1);
        // The version name must be a plain decimal: "3.2" against a min_version of 4 gives true,
        // and a name that parseDouble rejects throws NumberFormatException to the caller.
        return Double.parseDouble(getAppVersion(context)) < minVersion;
    }

    public static String getJsonString(String key, JSONObject j) {
        try {
            // A missing key returns "" instead of throwing; org.json's getString also turns
            // non-string values into text.
            return j.getString(key);
        } catch (JSONException e) {
            logException(e);
            return "";
        }
    }

    public static boolean getJsonFlag(String key, JSONObject j) {
        // Looks the key up twice; a missing key gives "" both times, and so false.
        return getJsonString(key, j).equalsIgnoreCase("1") || getJsonString(key, j).equalsIgnoreCase("true");
    }

    public static boolean isBlankValue(String val) {
        // The literal text "null" and "0" count as blank, as well as null and empty.
        return val == null || val.isEmpty() || val.equalsIgnoreCase("null") || val.equals("0");
    }


    public static void initMenu(final Context context, Menu menu) {
    }

    public static boolean isNewVersionAvailable(Context context) {
        // Same comparison as isUpdateRequired but against newest_version, so an update can be
        // offered without being forced.
        int newestVersion = PreferenceStore.getInt(context, "newest_version", 1);
        return Double.parseDouble(getAppVersion(context)) < newestVersion;
    }

    public static JSONArray getCountries(Context context) {
        return PreferenceStore.getJsonArray(context, "countries");
    }

    public static String getUserIpCountry(Context context) {
        return PreferenceStore.getString(context, "user_ip_country", null);
    }

    public static String getUserIpCountryName(Context context) {
        return PreferenceStore.getString(context, "user_ip_country_name", null);
    }

    public static boolean hasContactFilter(Context context) {
        return PreferenceStore.getBoolean(context, "has_contact_filter", false);
    }

    public static boolean hasContactFilterReg(Context context) {
        return PreferenceStore.getBoolean(context, "has_contact_filter_reg", false);
    }

    public static int getMaxPassLength(Context context) {
        String maxLen = PreferenceStore.getString(context, "max_pass_len", null);
        int len = 0;
        try {
            // A missing or non-numeric max_pass_len makes parseInt throw, and 0 is returned.
            len = Integer.parseInt(maxLen);
        } catch (NumberFormatException e) {
            logException(e);
        }
        return len;
    }

    public static boolean isSoundEnabled(Context context) {
        try {
            // Only a stored "0" means silent; if reading or comparing throws, sound is reported as
            // enabled.
            boolean isSilent = PreferenceStore.getString(context, "sound_setting", "session_Prefs").equalsIgnoreCase("0");
            return !isSilent;
        } catch (Exception e) {
            logCrashlytics("push_sound is null");
        }
        return true;
    }


    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenHeightDp(Context context) {
        // Pixels divided by density give dp, e.g. 1920 px at density 3.0 is 640 dp.
        return context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().density;
    }

    public static float getScreenWidthDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }

    public static NativeAdView.Type getAdSize(Context context) {
        float height = getScreenHeightDp(context);
        NativeAdView.Type rec;
        // Thresholds are in dp: 640 picks HEIGHT_400, 450 picks HEIGHT_300, and anything below 400
        // picks HEIGHT_100.
        if (height >= 500)
            rec = NativeAdView.Type.HEIGHT_400;
        else if (height >= 400)
            rec = NativeAdView.Type.HEIGHT_300;
        else
            rec = NativeAdView.Type.HEIGHT_100;

        return rec;
    }

    public static int getJsonInt(String key, JSONObject j) {
        try {
            // A missing or non-integer key yields 0, which cannot be told apart from a real 0.
            return j.getInt(key);
        } catch (JSONException e) {
            logException(e);
            return 0;
        }
    }


    public static int getMinPassLength(Context context) {
        String minLen = PreferenceStore.getString(context, "min_pass_len", null);
        int len = 0;
        try {
            // Same parsing and 0 fallback as getMaxPassLength, applied to min_pass_len.
            len = Integer.parseInt(minLen);
        } catch (NumberFormatException e) {
            logException(e);
        }
        return len;
    }

    public static void showConfirmDialog(Context context, String message, String btnTxt, String cancel, DialogInterface.OnClickListener btnListener) {
        // Theme 0 and a null title mean the default dialog theme and no title.
        showAlertDialog(context, 0, message, null, btnTxt, cancel, btnListener);
    }

    public static void showAlertDialog(Context context, int theme, String message, String title, String btnText, String cancel, DialogInterface.OnClickListener btnListener) {
        // The context is cast to Activity without a check, so it must be one; a null or finishing
        // activity gets no dialog.
        if (context == null || ((Activity) context).isFinishing())
            return;

        AlertDialog.Builder build;
        if (theme > 0)
            build = new AlertDialog.Builder(context, theme);
        else
            build = new AlertDialog.Builder(context);



        build.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancel, null)
                .setPositiveButton(btnText, btnListener);

        if (title != null)
            build.setTitle(title);


        AlertDialog dialog = build.create();
        // Buttons exist only after show(), which is why the Arabic text-size change comes after
        // it.
        dialog.show();

        if (isArabic(context)) {
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(17);

            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(17);
        }


    }


    public static void showUpgradeDialog(final Context context) {
        // The positive button opens the playstore_link preference with ACTION_VIEW; cancel only
        // closes the dialog.
        showConfirmDialog(context, ResourceUtils.replaceAppName(context, context.getString(R.string.expired_version_alert)), context.getString(R.string.upgrade_txt), context.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String link = PreferenceStore.getString(context, "playstore_link", null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(intent);
            }
        });

    }


    public static void loadImage(String url, ImageView imageView) {
        // A null url or view returns silently; Glide loads with a center crop, and exceptions
        // raised while starting the request go to CrashLogger.logGlide.
        if (url == null || imageView == null || imageView.getContext() == null)
            return;

        try {
            Glide.with(imageView.getContext()).load(url).apply(RequestOptions.centerCropTransform()).into(imageView);
        } catch (Exception e) {
            CrashLogger.logGlide(e);
        }
    }

    public static boolean isLollipopOrHigher() {
        // KITKAT_WATCH is API 20, so this is true from API 21 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    // Returns false only when this app's package is in a foreground process.
    public static boolean isAppInBackground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true, so a null process list or an older API reports background.
        boolean isInBackground = true;

        if (isLollipopOrHigher()) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null)
                return isInBackground;

            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                // Only IMPORTANCE_FOREGROUND processes count, and the loop keeps scanning after a
                // match.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(mContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    //---------------------------------TimeZone------------------------

    public static String getTimezoneOffset(Context context) {
        // Uses the device's default zone and adds DST savings only if DST is in effect now, giving
        // the current offset.
        TimeZone tz = new GregorianCalendar().getTimeZone();
        int offsetInMillis = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            offsetInMillis += tz.getDSTSavings();
        }
        // The whole-hour offset is reduced by 2, e.g. 3 hours ahead with no DST gives "1" and UTC
        // gives "-2"; conversion truncates, so a 5h30 offset counts as 5.
        long hours = TimeUnit.HOURS.convert(offsetInMillis, TimeUnit.MILLISECONDS) - 2L;
        String tzOffset = String.valueOf(hours);
        // Saved as "tz" so getRelativeTime can reuse it without recomputing.
        SessionStore.savePersistString(context, "tz", tzOffset);
        return tzOffset;
    }

    /**
     * Returns null when the shifted time is at most one minute before now, which includes any
     * future time. Otherwise it returns a relative span such as "5 minutes ago". Input that cannot
     * be parsed comes back unchanged.
     */
    public static String getRelativeTime(String time, String format, Context context) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        try {
            Date d = f.parse(time);
            String tz = SessionStore.getPersistString(context, "tz");
            // When "tz" was never saved it is computed and stored now; a stored non-integer makes
            // parseInt throw, and the raw text is returned.
            long hours = Integer.parseInt(tz == null ? getTimezoneOffset(context) : tz);
            // Example: a stored "1" moves a parsed 10:00 to 11:00 before comparing with now.
            long newTime = d.getTime() + hours * 3600_000L;
            d.setTime(newTime);
            long nowMins = new Date().getTime() / 60_000L;
            long thenMins = d.getTime() / 60_000L;
            if (nowMins - thenMins <= 1) {
                return null;
            }

            return (String) DateUtils.getRelativeTimeSpanString(d.getTime());
        } catch (Exception e) {
            return time;
        }
    }



    public static String formatDate(String time, String format, Context context) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        try {
            Date d = f.parse(time);
            // Reformats with the device's short date format; parse failures return the input
            // string as is.
            return DateFormat.getDateFormat(context).format(d);
        } catch (Exception e) {
            return time;
        }
    }


    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext, R.style.MyTheme);
        try {
            // show() runs first so the spinner appears at once; an invalid window token is caught,
            // and the dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            logException(e);
        }
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    public static boolean isTallScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Compares raw pixels, not dp, against 1750, so 1920 px is tall and 1280 px is not,
        // whatever the density.
        return metrics.heightPixels > 1750;
    }

    public static String getGoogleAccountEmail(Context context) {
        // Returns the first Google account whose name matches the email pattern, or "" when none
        // matches or the lookup throws.
        try {
            Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.google");
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return "";

    }

    public static String replaceBreaks(String val) {
        // Only the exact spellings "<br>" and "<Br>" are replaced, so "<BR>" and "<br/>" stay.
        return val.replace("<br>", "\n").replace("<Br>", "\n");
    }


    public static void saveMessageNotification(Context context, int msgCount, String fromId) {
        // Writes both values together; getMsgFromId and getMsgNotifCount read them back with null
        // and 0 as defaults.
        PreferenceStore.setInt(context, "msg_notif_count", msgCount);
        PreferenceStore.setString(context, "msg_from_id", fromId);
    }

    public static String getMsgFromId(Context context) {
        return PreferenceStore.getString(context, "msg_from_id", null);
    }

    public static int getMsgNotifCount(Context context) {
        return PreferenceStore.getInt(context, "msg_notif_count", 0);
    }


    public static int getResourceId(Context context, String resName) {
        // Looks up an "id" resource by name in this app's package; 0 means no such id.
        return context.getResources().getIdentifier(resName, "id", ResourceUtils.getPackageName(context));
    }


    public static void logException(Exception e) {
    }


    public static boolean getOptBoolean(String key, JSONObject json) {
        try {
            // An absent key gives false, and so does JSON null: it is JSONObject.NULL, so
            // getBoolean throws and the catch returns false. The strings "true" and "false" are
            // accepted.
            return !json.has(key) || json.get(key) == null ? false : json.getBoolean(key);
        } catch (JSONException e) {
            CrashLogger.logUserProfile(e);
        }
        return false;
    }

    public static Boolean getJsonBooleanObject(String key, JSONObject j) {
        try {
            // Never returns null despite the Boolean type; a missing or non-boolean value gives
            // false.
            return j.getBoolean(key);
        } catch (JSONException e) {
            logException(e);
            return false;
        }
    }


}
