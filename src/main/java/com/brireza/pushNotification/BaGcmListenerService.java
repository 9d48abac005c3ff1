/*
 * Receives Firebase data pushes and turns each one into either an in-app local broadcast or a
 * system notification. onMessageReceived parses the numeric type and drops the push when no user
 * email is stored. It then filters a repeat by comparing the push with the last one saved in
 * preferences, and picks a target screen for each type. Chat messages (type 10) pass through the
 * PushBroadcasts queue and showMessageNotification, which groups messages that arrive in a row.
 * Every notification is posted by buildAndShowNotification under a tag and id equal to its type,
 * so a newer push of a type replaces the older one.
 */
package com.brireza.pushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brireza.R;
import com.brireza.activities.LoginIncompleteActivity;
import com.brireza.activities.MainActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.PreferenceStore;
import com.brireza.helper.ResourceUtils;
import com.brireza.helper.SessionManager;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.Map;

public class BaGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage message) {
        // The result is used as a map of string keys to values, and `message.getSentTime()` is passed along
        // as the push timestamp.
        Map  data = message.getData();

        int type;
        // A missing "type" key makes toString throw NullPointerException, and a non-numeric value
        // throws NumberFormatException. Both are logged and mapped to -1, which the check below
        // treats as "ignore".
        try {
            type = Integer.parseInt(data.get("type").toString());
        } catch (NumberFormatException e) {
            AppUtils.logException(e);
            type = -1;
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            type = -1;
        }


        // Pushes are dropped until the session holds a user email, and also when the type is -1.
        if (type == -1 || !SessionManager.hasUserEmail(this))
            return;

        Intent intent=null;
        String finalMessage="";

        if (data.get("message")!=null)
            finalMessage=data.get("message").toString();

        // The duplicate check must run before saveLastMessage, because saving overwrites the
        // stored key with this push's key and every push would then match itself. The key is the
        // sent time followed by the map's text, e.g. sent time 5 with data {type=10} gives
        // "5{type=10}". A push counts as a duplicate only when the stored type is equal too.
        boolean dupMessage = isDuplicateMessage(type, message.getSentTime(), data);
        saveLastMessage(type, message.getSentTime(), data);

        // A repeat is saved before returning, so the stored record always describes the newest
        // push received.
        if (dupMessage)
            return;

        if (type==10){
            // add to pending notifications
            String fromId=data.get("fid").toString();
            String fromName=data.get("fn").toString();
            String msg=data.get("m").toString();

            // The in-app broadcast is tried only on Lollipop or higher with the app in the
            // foreground. If it reports handled, no system notification is posted.
            if (AppUtils.isLollipopOrHigher() && !AppUtils.isAppInBackground(getApplicationContext())) {
                if (PushBroadcasts.sendMessageBroadcast(this, finalMessage, fromId, fromName, msg))
                    return;
            }

            // The message is queued before showMessageNotification is called. That way, when the
            // same sender already has a pending notification, getMessagesFrom includes this
            // message among the inbox lines.
            PushBroadcasts.addMessage(msg, fromId);
            showMessageNotification(this, msg, fromName, fromId);
            return;
        }
        else if (type==11){
            // Read receipts and typing events never produce a system notification. They are only
            // broadcast in-app, and the method returns whether or not a receiver handled them.
            String fromId=data.get("fid").toString();

            if (AppUtils.isLollipopOrHigher() && !AppUtils.isAppInBackground(getApplicationContext())) {
                if (PushBroadcasts.sendMessagesReadBroadcast(this, fromId))
                    return;
            }

            return;
        }
        else if (type==12){
            String fromId=data.get("fid").toString();

            if (AppUtils.isLollipopOrHigher() && !AppUtils.isAppInBackground(getApplicationContext())) {
                if (PushBroadcasts.sendTypingStartBroadcast(this, fromId))
                    return;
            }

            return;
        }
        else if (type==13){
            String fromId=data.get("fid").toString();

            if (AppUtils.isLollipopOrHigher() && !AppUtils.isAppInBackground(getApplicationContext())) {
                if (PushBroadcasts.sendTypingStopBroadcast(this, fromId))
                    return;
            }

            return;
        }

        else if (type==30){
            // Each branch below picks a target screen, sets flags that start a fresh task, and
            // passes the type as selected_fragment. The notification itself is posted once, after
            // the whole chain.
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);



            // add to favorites count
            int count=PreferenceStore.getFavNotifCount(this);
            // realCount restarts at 1 unless an earlier favorites notification is still pending.
            // For example, a stored count of 2 with a type-30 notification still showing gives 3,
            // and the text becomes the multiple-favorites string with #num replaced by 3.
            int realCount=1;

            if (count > 0 && PushNotificationUtils.hasPendingNotification(this, type)) {
                realCount = count + 1;
                // one summary notification for several new favorites
                finalMessage = getString(R.string.multiple_fav_notification).replace("#num", realCount + "");
            }

            // Stored under fav_notif_count, the key that cancelFavNotifications resets to 0.
            PreferenceStore.setInt(this,"fav_notif_count",realCount);
        }
        else if (type == 333) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 53) {
            intent=new Intent(this, UserProfileActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
            // user_id from the push is passed to the profile screen as a long extra.
            intent.putExtra("user_id", Long.parseLong(data.get("user_id").toString()));
        }
        else if (type == 555) {
            intent=new Intent(this, LoginIncompleteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 60) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 25) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 110) {
            // The newest-members push shows nothing while that list is hidden.
            if (!PreferenceStore.shouldShowNewest(this))
                return;
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 40 || type == 50) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 112) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);
        }
        else if (type == 51 || type == 52) {
            intent=new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isPostLogin", false);
            intent.putExtra("selected_fragment", type);

        }
        else {
            // Unknown types open MainActivity without task flags and without selected_fragment.
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("isPostLogin", false);
        }

        // A null title makes buildAndShowNotification use the app name, and a null list selects
        // the big-text style.
        buildAndShowNotification(this, finalMessage, null, intent, type, null);
    }

    /**
     * `message` is used as the body text and `title` as the content title.
     */
    public static void showMessageNotification(Context context, String message, String title, String fromId) {
        // The intent always targets the messages screen (selected_fragment 10). The branches below
        // only decide whether it also carries fromID.
        Intent intent=new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isPostLogin", false);
        intent.putExtra("selected_fragment", 10);

        int msgCount = AppUtils.getMsgNotifCount(context);
        int realCount = 1;

        ArrayList<String> msgList = null;

        // Grouping applies only when a message count is stored and the type-10 notification is
        // still pending. Otherwise this message starts a fresh notification with count 1.
        if (msgCount > 0 && PushNotificationUtils.hasPendingNotification(context, 10)) {
            realCount = msgCount + 1;

            String oldFrom = AppUtils.getMsgFromId(context);

            // Same sender as the pending notification: the sender's name stays as title, and all
            // queued messages from that sender become inbox lines.
            if (oldFrom != null && oldFrom.equals(fromId)) {
                intent.putExtra("fromID", fromId);
                msgList = PushBroadcasts.getMessagesFrom(fromId);
            }
            else {
                // A different sender turns the notification into a summary. For example, 2 pending
                // messages plus one from a new sender give realCount 3 and "#num" becomes 3. The
                // title is cleared so the app name is shown, and fromId is cleared so no single
                // sender is saved with the count.
                intent.removeExtra("fromID");

                // one summary notification for messages from several senders
                message = context.getString(R.string.multiple_msg_notification).replace("#num", realCount + "");
                title = null;
                fromId = null;
            }
        }
        else
            intent.putExtra("fromID", fromId);

        // The count and sender are saved so the next call can make its grouping decision.
        AppUtils.saveMessageNotification(context, realCount, fromId);

        buildAndShowNotification(context, message, title, intent, 10, msgList);

    }

    /**
     * Wraps the intent in a PendingIntent whose request code is the type, and builds the
     * notification with LED, style and priority settings. It then applies sound defaults and posts
     * the notification under tag and id derived from the type.
     */
    private static void buildAndShowNotification(Context context, String message,
                                                 String dialogTitle, Intent intent, final int type,
                                                 ArrayList<String> msgList) {

        PendingIntent contentIntent;

        // Messages use FLAG_UPDATE_CURRENT so that re-posting with request code 10 replaces the
        // stored intent's extras, such as fromID. Other types use one-shot intents keyed by their
        // type.
        if (type != 10) {
            contentIntent =
                    PendingIntent.getActivity(
                            context,
                            type,
                            intent,
                            PendingIntent.FLAG_ONE_SHOT
                    );
        } else {
            // pending message
            contentIntent =
                    PendingIntent.getActivity(
                            context,
                            type,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        String contentTitle = dialogTitle;

        if (dialogTitle==null){
            contentTitle= ResourceUtils.getAppName(context);
        }

        // The small icon is looked up by name at runtime; getIdentifier returns 0 when no drawable
        // named push_icon exists.
        int icon = context.getResources().getIdentifier("push_icon", "drawable",
                ResourceUtils.getPackageName(context));

        // The type string is the tag and the type is the id, so there is one notification slot per
        // type and a new post of that type replaces it. cancelNotification uses the same pair.
        String tag = type+"";


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(0xFF5E728C, 300, 700)
                .setContentIntent(contentIntent);


        // Inbox style lists each queued message, truncated by AppUtils.truncateText at 100.
        // Otherwise the full text is shown expanded.
        if (msgList != null && msgList.size() > 0) {
            NotificationCompat.InboxStyle inboxStyle =  new NotificationCompat.InboxStyle();
            for (String summary : msgList) {
                inboxStyle.addLine(AppUtils.truncateText(summary, 100));
            }
            mBuilder.setStyle(inboxStyle);
        }
        else {
            NotificationCompat.BigTextStyle bigtext = new NotificationCompat.BigTextStyle().bigText(message);
            mBuilder.setStyle(bigtext);
        }


        // Only chat messages get high priority, and only on Jelly Bean or newer.
        if (type == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            mBuilder.setPriority( Notification.PRIORITY_HIGH);

        // The LED colour and timing are also written onto the built notification, together with
        // FLAG_SHOW_LIGHTS, using the same values as setLights.
        Notification n = mBuilder.build();
        n.ledARGB = 0xFF5E728C;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.ledOnMS = 300;
        n.ledOffMS = 700;


        // With sound off, defaults is reset so that only DEFAULT_LIGHTS remains, dropping any
        // sound or vibration defaults the builder had set.
        if (AppUtils.isSoundEnabled(context))
            n.defaults |= Notification.DEFAULT_SOUND;
        else {
            n.defaults = 0;
            n.defaults = n.defaults | Notification.DEFAULT_LIGHTS;
        }


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(tag, type, n);



    }


    private String getLastMessageData() {
        return PreferenceStore.getString(this, "fcm_last_message_data", null);
    }

    /**
     * Only one record is kept, so a push is compared only against the push immediately before it.
     */
    private void saveLastMessage(int type, long timeStamp, Map data) {
        PreferenceStore.setInt(this, "fcm_last_msg_type", type);
        PreferenceStore.setString(this, "fcm_last_message_data", timeStamp + data.toString());
    }

    private int getLastMessageType() {
        return PreferenceStore.getInt(this, "fcm_last_msg_type", -1);
    }

    /**
     * With nothing stored yet, getLastMessageData returns null and the equals call throws; the
     * catch then reports the push as new.
     */
    private boolean isDuplicateMessage(int type, long timeStamp, Map data) {

        try {
            if (getLastMessageType() == type) {
                if (getLastMessageData().equals(timeStamp + data.toString())) {

                    return true;
                }

            }

            return false;
        }
        catch (Exception e){
            return false;
        }
    }



}
