/*
 * Moves session and configuration JSON from the server into Android SharedPreferences.
 * applyServerConfig copies a fixed set of config keys through PreferenceStore and a few into the
 * "persist" file. saveSessionData copies session keys into "session_Prefs" and notifies the
 * application. clearSession wipes "session_Prefs" and most of "sharedPreference" but leaves
 * "persist" alone, so persist values outlive a reset.
 */
package com.brireza.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;
import com.brireza.helper.MyApplication;
import com.brireza.helper.PreferenceStore;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStore {

	/**
	 * Each key goes through its own guarded helper, so a missing or unreadable field is logged and
	 * skipped without stopping the keys after it. Absent boolean keys are written as false, while
	 * absent int and string keys keep their stored value.
	 */
	public static void applyServerConfig(Context c, JSONObject session_data) {
		try {
			// The filter defaults and the countries list use the logged variant, which reports
			// failures through Crashlytics and CrashLogger instead of AppUtils.
			saveLoggedStringSetting(c, session_data, "filter_sort");
			saveLoggedStringSetting(c, session_data, "filter_age");
			saveLoggedStringSetting(c, session_data, "filter_country");
			saveLoggedStringSetting(c, session_data, "filter_since");

			saveStringSetting(c, session_data, "extconfig");

			saveBooleanSetting(c, session_data, "hide_ads");
			saveBooleanSetting(c, session_data, "noha_ads");
			saveBooleanSetting(c, session_data, "hide_hp_ad");
			saveBooleanSetting(c, session_data, "hide_similar_ad");
			saveBooleanSetting(c, session_data, "hide_snaps_ad");
			saveBooleanSetting(c, session_data, "page_ads_show");

			saveIntSetting(c, session_data, "min_version");
			saveIntSetting(c, session_data, "newest_version");

			saveBooleanSetting(c, session_data, "data_detector_phone_numbers");
			saveBooleanSetting(c, session_data, "data_detector_links");

			saveStringSetting(c, session_data, "playstore_link");
			saveStringSetting(c, session_data, "playstore_dev_link");
			saveIntSetting(c, session_data, "profile_title_min");
			saveIntSetting(c, session_data, "profile_about_min");

			saveStringSetting(c, session_data, "snap_min_width_height");
			saveStringSetting(c, session_data, "min_pass_len");
			saveStringSetting(c, session_data, "max_pass_len");

			saveLoggedStringSetting(c, session_data, "countries");
			saveStringSetting(c, session_data, "user_ip_country");
			saveStringSetting(c, session_data, "user_ip_country_name");
			saveBooleanSetting(c, session_data, "has_members_near_me");
			saveBooleanSetting(c, session_data, "has_sign_out");

			saveBooleanSetting(c, session_data, "hide_rewarded");
			saveBooleanSetting(c, session_data, "restrict_loc");
			saveBooleanSetting(c, session_data, "hide_f_newest");

			saveIntSetting(c, session_data, "members_near_me_default_since");

			saveBooleanSetting(c, session_data, "has_contact_filter");
			saveBooleanSetting(c, session_data, "has_contact_filter_reg");

			saveStringSetting(c, session_data, "members_near_me_label");
			saveBooleanSetting(c, session_data, "is_notapproved_shown");
			saveBooleanSetting(c, session_data, "has_ratings");
			saveBooleanSetting(c, session_data, "message_page_ads");
			saveIntSetting(c, session_data, "use_large_banner_min_height");
			saveBooleanSetting(c, session_data, "use_large_banner");
			saveBooleanSetting(c, session_data, "use_large_banner_pics");
			saveBooleanSetting(c, session_data, "use_large_banner_profiles");
			
			saveIntSetting(c, session_data, "max_upload_size");

			saveIntSetting(c, session_data, "page_ads_profile_freq");
			saveIntSetting(c, session_data, "listing_ads_freq");
			saveStringSetting(c, session_data, "scale_images");
			
			saveBooleanSetting(c, session_data, "photo_ad_custom_colors");
			saveIntSetting(c, session_data, "photo_ad_pos");
			saveIntSetting(c, session_data, "photo_ad_freq");
			
			// Unlike the helpers, these getX calls throw when the key is absent, so each gets its
			// own catch; an absent key is logged and the stored persist value stays unchanged.
			try {
				savePersistString(c, "hp_why_onlines", session_data.getString("hp_why_onlines"));
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			
			try {
				savePersistBoolean(c, "hide_email_reg", session_data.getBoolean("hide_email_reg"));
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			try {
				savePersistBoolean(c, "uxcam", session_data.getBoolean("uxcam"));
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			try {
				savePersistBoolean(c, "face_detect", session_data.getBoolean("face_detect"));
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			try {
				// Stored as the text "true" or "false" through savePersistString rather than as a
				// boolean.
				savePersistString(c, "simple_registration", session_data.getBoolean("simple_registration") + "");
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			
			// If title or body is missing, the exception reaches the outer catch, which also skips
			// the has_eu_cookie and sinch keys below.
			if(session_data.has("share_data")) {
				JSONObject jShare = session_data.getJSONObject("share_data");
				PreferenceStore.setString(c, "share_data_title", jShare.getString("title"));
				PreferenceStore.setString(c, "share_data_body", jShare.getString("body"));
			}
			// The has() guards mean an absent key keeps its stored value here instead of being
			// reset to false as saveBooleanSetting alone would do.
			if(session_data.has("has_eu_cookie")) {
				saveBooleanSetting(c, session_data, "has_eu_cookie");
			}
			if(session_data.has("sinch_enabled")) {
				saveBooleanSetting(c, session_data, "sinch_enabled");
			}
			if(session_data.has("sinch_video_enabled")) {
				saveBooleanSetting(c, session_data, "sinch_video_enabled");
			}

		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Writes only when the key exists; a value that cannot be read as an int is logged and the old
	 * value is kept.
	 */
	private static void saveIntSetting(Context c, JSONObject session_data,
			String key) {
		try {
			if (session_data.has(key)) {
				PreferenceStore.setInt(c, key,
						session_data.getInt(key));
			}
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
	}
	
	/**
	 * Missing keys are forced to false, so a flag the server stops sending turns off instead of
	 * staying on.
	 */
	private static void saveBooleanSetting(Context c, JSONObject session_data,
			String key) {
		try {
			if (session_data.has(key)) {
				PreferenceStore.setBoolean(c, key,
						session_data.getBoolean(key));
			} else {
				PreferenceStore.setBoolean(c, key, false);
			}
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Absent keys are left untouched; getString turns numbers and booleans into their text form.
	 */
	private static void saveStringSetting(Context c, JSONObject session_data,
			String key) {
		try {
			if (session_data.has(key)) {
				PreferenceStore.setString(c, key,
						session_data.getString(key));
			}
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Same write rule as saveStringSetting, but a read failure records the key name in Crashlytics
	 * before passing the exception to CrashLogger.
	 */
	private static void saveLoggedStringSetting(Context c,
			JSONObject session_data, String key) {
		try {
			if (session_data.has(key)) {
				PreferenceStore.setString(c, key,
						session_data.getString(key));
			}
		} catch (JSONException e) {
			Crashlytics.log(key);
			CrashLogger.logConfig(e);
		}
	}

	/**
	 * Saves the items in the provided {@link JSONObject} as key-value pairs in
	 * the session preferences.
	 */
	public static void saveSessionData(Context context, JSONObject session_data) {
		// One editor batches the plain keys, and they are applied together after the loop.
		SharedPreferences.Editor session_prefs = context
				.getSharedPreferences("session_Prefs", Context.MODE_PRIVATE).edit();

		Iterator<String> keys = session_data.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			try {
				// These two keys are never copied into session_Prefs.
				if (key.equals("sinch_seq") || key.equals("sinch_sig"))
					continue;

				// The birthdate object is split into birthdate.m, birthdate.d and birthdate.y, and
				// the raw birthdate key is never stored. All three parts are read before any is
				// saved, so if birthdate is not an object or lacks a part, the inner catch ends
				// silently with nothing written. These writes use their own editors, outside the
				// batch.
				if (key.equals("birthdate")) {
					try {
					JSONObject birthdate = session_data
							.getJSONObject("birthdate");
					if (birthdate == null)
						continue;

					Log.e("muxlim", birthdate.getString("m"), null);
					Log.e("muxlim", birthdate.getString("d"), null);
					Log.e("muxlim", birthdate.getString("y"), null);
					Log.e("muxlim", session_data.getString("birthdate"), null);
					
						saveSessionValue(context, "birthdate.m",
								birthdate.getString("m"));
						saveSessionValue(context, "birthdate.d",
								birthdate.getString("d"));
						saveSessionValue(context, "birthdate.y",
								birthdate.getString("y"));
					} catch (Exception e) {
						//there is no birthdate
					}
					
					continue;
				}

				// Every other value is stored as text, including numbers and booleans.
				String value = session_data.getString(key);
				if (value == null)
					continue;

				session_prefs.putString(key, value);
			} catch (JSONException e) {
				AppUtils.logException(e);
			}
		}
		session_prefs.apply();
		
		// The application only receives the new data when the context is an Activity.
		if(context instanceof Activity) {
			((MyApplication) ((Activity) context).getApplication()).updateSessionData(session_data);
		}
		// Written after the batch apply, so update_nav ends up "1" even if session_data carried
		// its own update_nav key.
		saveSessionValue(context, "update_nav", "1");
	}

	public static void saveSessionValue(Context context, String key,
			String value) {
		SharedPreferences.Editor session_prefs = context.getSharedPreferences(
				"session_Prefs", Context.MODE_PRIVATE).edit();
		session_prefs.putString(key, value);
		session_prefs.apply();
	}

	public static String getSessionValue(Context context, String key) {
		return PreferenceStore.getString(context, key,
				"session_Prefs");
	}

	public static void removeSessionValue(Context context, String key) {
		SharedPreferences.Editor session_prefs = context.getSharedPreferences(
				"session_Prefs", Context.MODE_PRIVATE).edit();
		session_prefs.remove(key);
		session_prefs.apply();
	}

	/**
	 * session_Prefs is cleared entirely, and sharedPreference loses every key except the six
	 * device-level ones kept below.
	 */
	public static void clearSession(Context context) {
		SharedPreferences.Editor session_prefs = context.getSharedPreferences(
				"session_Prefs", Context.MODE_PRIVATE).edit();
		session_prefs.clear();
		session_prefs.apply();

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor commitEditor = sharedPreferences.edit();
		// Removals are only staged in the editor until commit, so the map from getAll does not
		// change while it is being iterated.
		Map<String, ?> preferenceMap = sharedPreferences.getAll();
		// keep device-wide settings, drop everything else
		for (String key : preferenceMap.keySet()) {
			// Matching ignores case, so differently cased forms of the six names also survive.
			if (!key.equalsIgnoreCase("user_ip_country")
					&& !key.equalsIgnoreCase("user_ip_country_name")
					&& !key.equalsIgnoreCase("profile_title_min")
					&& !key.equalsIgnoreCase("profile_about_min")
					&& !key.equalsIgnoreCase("registration_id")
					&& !key.equalsIgnoreCase("is_shortcut_created")) {
				commitEditor.remove(key);
			}
		}
		// commit writes synchronously, so the reset is on disk when this method returns.
		commitEditor.commit();
		
	}

	public static void savePersistString(Context context, String key,
			String value) {
		SharedPreferences.Editor session_prefs = context.getSharedPreferences(
				"persist", Context.MODE_PRIVATE).edit();
		session_prefs.putString(key, value);
		session_prefs.apply();
	}

	/**
	 * Returns an empty string for an absent key.
	 */
	public static String getPersistString(Context context, String key) {
		return context.getSharedPreferences("persist", Context.MODE_PRIVATE).getString(
				key, "");
	}
	
	public static void savePersistBoolean(Context context, String key,
			boolean value) {
		SharedPreferences.Editor session_prefs = context.getSharedPreferences(
				"persist", Context.MODE_PRIVATE).edit();
		session_prefs.putBoolean(key, value);
		session_prefs.apply();
	}
	/**
	 * Falls back to def when the key is absent.
	 */
	public static boolean getPersistBoolean(Context context, String key, boolean def) {
		return context.getSharedPreferences("persist", Context.MODE_PRIVATE)
				.getBoolean(key, def);
	}
}
