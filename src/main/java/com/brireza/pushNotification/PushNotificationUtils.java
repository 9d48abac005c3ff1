/*
 * Provides helpers that clear posted notifications together with their stored counts and the
 * PushBroadcasts queue, and that check whether a type's tap intent still exists. It also manages
 * the Firebase token. registerIfNeeded checks Play Services first, then starts
 * RegistrationIntentService only when no non-empty token is stored; both that service and token
 * refreshes store the token through saveRegistrationId.
 */
package com.brireza.pushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brireza.activities.MainActivity;
import com.brireza.helper.PreferenceStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushNotificationUtils {

	public static void cancelAllNotifications(Context context) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		PushBroadcasts.clearMessages();
	}
	
	private static void cancelNotification(Context context, String pushTag, int pushId) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(pushTag, pushId);
	}
	
	/**
	 * Tag "30" with id 30 is the pair favorites are posted under. Zeroing fav_notif_count makes
	 * the next favorites push count from 1 again.
	 */
	public static void cancelFavNotifications(Context context) {
		cancelNotification(context, "30", 30);
		PreferenceStore.setInt(context,"fav_notif_count",0);
	}

	/**
	 * Also empties the message queue, so the next message notification lists no older inbox lines.
	 */
	public static void cancelMsgNotifications(Context context) {
		cancelNotification(context, "10", 10);
		PreferenceStore.setInt(context,"msg_notif_count",0);
		PushBroadcasts.clearMessages();
	}

	/**
	 * The request code, intent and one-shot flag are those used when posting in
	 * buildAndShowNotification; FLAG_NO_CREATE only looks the pending intent up.
	 */
	public static boolean hasPendingNotification(Context context, int type) {

		Intent intent = new Intent(context,MainActivity.class);

		PendingIntent pendingIntent =
				PendingIntent.getActivity(
						context,
						type,
						intent,
						PendingIntent.FLAG_NO_CREATE | (type != 10 ? PendingIntent.FLAG_ONE_SHOT : 0)
				);

		return pendingIntent != null;
	}

    public static void saveRegistrationId(String token, Context context) {

        // A null token is ignored, so any token stored earlier is kept.
        if (token == null)
            return;

        PreferenceStore.setString(context,"registration_id", token);

    }

	public static void registerIfNeeded(Activity activity) {
		if (!checkPlayServices(activity))
			return;

		if (getRegistrationId(activity) == null)
			startRegistrationService(activity);


	}


	private static boolean checkPlayServices(Activity activity) {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // When the user can resolve the problem, the Play Services error dialog is shown;
        // registration is skipped in every failure case.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 9000).show();
            }
            return false;
        }
        return  true;
	}

    /**
     * Gets the stored registration ID, if there is one.
     *
     * @return registration ID, or null if there is no stored
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
        final String registrationId = PreferenceStore.getString(context,"registration_id", null);
        // An empty stored string counts as no token, so registerIfNeeded starts the registration
        // service again.
        if (registrationId == null || registrationId.isEmpty()) {
            return null;
        }


        return registrationId;
    }


	private static void startRegistrationService(Activity activity) {
		Intent intent = new Intent(activity,RegistrationIntentService.class);
		activity.startService(intent);
	}
	
	
	
}
