/*
 * Holds a static queue of pending chat messages and sends in-app local broadcasts for push events.
 * The listener service queues messages with addMessage and reads them back per sender through
 * getMessagesFrom; drainMessages and the cancel helpers empty the queue. The send methods dispatch
 * synchronously on the "pushNotification" action and report whether a receiver marked the intent
 * handled. Receivers are built by createReceiver around a PushListener and attached through
 * register and unregister, which do nothing below Lollipop, matching the Lollipop check in the
 * listener service.
 */
package com.brireza.pushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brireza.helper.AppUtils;
import com.brireza.helper.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class PushBroadcasts {

    // pending chat messages, each with its sender id
    private static ArrayList<HashMap<String, String>> messages = new ArrayList<>();


    /**
     * Recreates the queue only if it is null; an existing queue keeps its entries.
     */
    public static void initialize() {
        if (messages == null)
            messages = new ArrayList<>();
    }

    public static void addMessage(String msg, String fromID) {
        // The queue caps at 41 entries: with 40 stored, one more is still added, and from 41 on
        // new messages are dropped.
        if (messages.size() > 40) {
            return;
        }

        HashMap<String, String> hash = new HashMap<>();
        hash.put("msg", msg);
        hash.put("fromID", fromID);
        messages.add(hash);

    }

    public static void clearMessages() {
        messages.clear();
    }

    /**
     * Hands back a shallow copy of the queue and then empties it, so each queued message is
     * returned at most once.
     */
    public static ArrayList drainMessages() {
        // At 41 entries the queue is discarded and a new empty list is returned.
        if (messages.size() > 40) {
            clearMessages();
            return new ArrayList();
        }

        ArrayList messagesCopy = (ArrayList) messages.clone();
        clearMessages();

        return messagesCopy;
    }

    public static ArrayList<String> getMessagesFrom(String fromId) {
        ArrayList<String> msgList = new ArrayList<>();

        try {
            if (messages != null) {
                for (HashMap<String, String> hash : messages) {
                    // An entry whose sender id is null throws here. The catch logs the error and
                    // the lines gathered before that entry are returned.
                    if (hash.get("fromID").equals(fromId)) {
                        msgList.add(hash.get("msg"));
                    }
                }
            }

        } catch (Exception e){
            CrashLogger.logMsgResume(e);
        }

        return msgList;
    }

    public static boolean sendMessageBroadcast(
            Context context,
            String message,
            String fromId,
            String fromName,
            String msg) {
        try {

            Intent intent = new Intent("pushNotification");
            intent.putExtra("type", 2);
            intent.putExtra("message", message);
            intent.putExtra("fid", fromId);
            intent.putExtra("fn", fromName);
            if (msg != null && msg.length() > 0) {
                intent.putExtra("m", msg);
            }

            // sendBroadcastSync runs the matching receivers on this thread before returning and
            // hands them this Intent. A receiver that puts handled=true on it is therefore read
            // back on the next line; with no receiver the result is false.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            return intent.getBooleanExtra("handled", false);

        } catch (Exception e) {
            CrashLogger.logBroadcast(e);
            return false;
        }
    }

    /**
     * Carries only a type code and the sender id: 3 for messages read, 4 for typing start, 5 for
     * typing stop.
     */
    private static boolean sendTypedBroadcast(Context context, String fromId, int type) {
        try {

            Intent intent = new Intent("pushNotification");
            intent.putExtra("type", type);
            intent.putExtra("fid", fromId);

            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
            return intent.getBooleanExtra("handled", false);

        } catch (Exception e) {
            CrashLogger.logBroadcast(e);
            return false;
        }
    }

    public static boolean sendMessagesReadBroadcast(Context context, String fromId) {
        return sendTypedBroadcast(context, fromId, 3);
    }

    public static boolean sendTypingStartBroadcast(Context context, String fromId) {
        return sendTypedBroadcast(context, fromId, 4);
    }

    public static boolean sendTypingStopBroadcast(Context context, String fromId) {
        return sendTypedBroadcast(context, fromId, 5);
    }

    /**
     * The receiver dispatches by action. The filter in register admits only pushNotification, so
     * the other two actions arrive only if the receiver is registered with another filter.
     */
    public  static  BroadcastReceiver createReceiver(final PushListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    listener.onRegistrationComplete();

                } else if (intent.getAction().equals("sentTokenToServer")) {
                    // nothing to do


                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    listener.onPushIntent(intent);

                }
            }
        };
    }

    public static void register(Context context, BroadcastReceiver broadcastReceiver) {
        // Below Lollipop no receiver is registered, so sends find no receiver and return false.
        if (!AppUtils.isLollipopOrHigher())
            return;

        // Register push notification receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                new IntentFilter("pushNotification"));


    }

    public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        if (!AppUtils.isLollipopOrHigher())
            return;

        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
}
