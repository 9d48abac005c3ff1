/*
 * Checks the path of a push from the server to the phone. Each test signs a member in, hands the
 * app push data through the messaging service, then reads the notifications Robolectric recorded.
 * Notifications are looked up by tag and id, both taken from the push type, so each type has at
 * most one live notification. The helpers run in a fixed order: push delivers and settles, text
 * and opens read what was posted, and tap fires the content intent and settles again so the opened
 * screen has started.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brireza.activities.MainActivity;
import com.brireza.activities.StartActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.helper.PreferenceStore;
import com.brireza.pushNotification.BaGcmListenerService;
import com.brireza.session.SessionStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Pushes: the web API stand-in sends them to the device token the app gave it (Store.push, as the actions behind
 * them do), the host delivers them (AppDriver, or FirebaseMessagingService.deliver), and the app shows them as
 * notifications that open their screens.
 */
public class PushTest extends AppTest {
    /**
     * Builds push data from alternating keys and values, so ("type", "30", "message", "x") gives
     * {type=30, message=x}. A trailing key without a value is dropped because the loop needs i + 1
     * in range. A repeated key keeps its last value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private void push(String... pairs) throws Exception {
        // The app is settled after delivery, so background work started by the push has finished
        // before the test reads the notifications.
        FirebaseMessagingService.deliver(context(), data(pairs));
        app.settle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Gives the title and text of the notification for a push type, joined as "title: text", or
     * null when none is posted for it. Tests use the null to check that a notification was
     * cleared.
     */
    private static String text(int type) {
        Notification n = notifications().getNotification(String.valueOf(type), type);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The screen a notification opens. */
    private static Intent opens(int type) {
        // The notification must already be posted, or the lookup yields null and this throws.
        return shadowOf(notifications().getNotification(String.valueOf(type), type).contentIntent).getSavedIntent();
    }

    private void tap(int type) throws Exception {
        // Sends the content intent as a tap on the notification would, then settles so the started
        // activity can be checked.
        notifications().getNotification(String.valueOf(type), type).contentIntent.send();
        app.settle();
    }

    @Test
    public void deviceTokenReachesTheServerAndSignOutForgetsIt() throws Exception {
        launchAs("alice@example.com", "alice123");
        // The next call to the server (bob's profile, from the home grid) carries the token.
        app.click("bob").waitForActivity(UserProfileActivity.class);
        JSONObject alice = server.store.byEmail("alice@example.com");
        // Opening bob's profile was the first server call after launch, and it must already have
        // stored the token this app got from Firebase.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), alice.getString("device_token"));
        call("bob@example.com", "bob12345", "34", "id", "1001");
        app.back().settle();
        // The call bob makes, with alice's stored token, must reach her phone as one favourites
        // notification titled with the app name.
        assertEquals("Brireza: bob added you to favourites", text(30));
        app.menu("android:home").click("My profile").click("Sign out").click("Sign out").waitForActivity(StartActivity.class);
        // Signing out must remove the token on the server, so later server pushes have nowhere to
        // go.
        assertFalse(alice.has("device_token"));
        // A push sent before the sign-out and delivered after it is dropped.
        push("type", "30", "message", "david added you to favourites");
        // A size of zero also shows that the favourites notification posted before the sign-out
        // was taken away.
        assertEquals(0, notifications().size());
    }

    @Test
    public void messagePushesStackUpAndOpenTheInbox() throws Exception {
        launchAs("alice@example.com", "alice123");
        push("type", "10", "fid", "1002", "fn", "bob", "m", "Hi", "message", "New message");
        push("type", "10", "fid", "1002", "fn", "bob", "m", "Are you there?", "message", "New message");
        // Two messages from one sender share one notification: the sender's name as title and the
        // latest message as text.
        assertEquals("bob: Are you there?", text(10));
        Notification n = notifications().getNotification("10", 10);
        // Each message is kept as its own line, oldest first.
        assertEquals("[Hi, Are you there?]", Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        // Both extras are joined into one string so that one assertion checks the inbox fragment
        // (10) and the sender id.
        assertEquals("10 1002", opens(10).getIntExtra("selected_fragment", 0) + " " + opens(10).getStringExtra("fromID"));
        push("type", "10", "fid", "1004", "fn", "david", "m", "Hello", "message", "New message");
        // A second sender turns the notification into a summary that counts all three messages.
        assertEquals("Brireza: 3 new messages", text(10));
        // Read receipts and typing go to an open chat only.
        push("type", "11", "fid", "1002");
        push("type", "12", "fid", "1002");
        // The read receipt (11) and typing (12) pushes post nothing, so only the message
        // notification is left.
        assertEquals(1, notifications().size());
        tap(10);
        assertTrue(app.screenText(), app.current() instanceof MainActivity && app.screenText().startsWith("[MainActivity] Inbox"));
    }

    @Test
    public void otherPushesOpenTheirScreens() throws Exception {
        launchAs("alice@example.com", "alice123");
        push("type", "30", "message", "bob added you to favourites");
        push("type", "30", "message", "david added you to favourites");
        // The favourites count goes up with each push, and from two on the text names a count
        // rather than the member.
        assertEquals("Brireza: 2 members added you to favourites", text(30));
        push("type", "53", "user_id", "1002", "message", "bob updated his profile");
        assertEquals("Brireza: bob updated his profile", text(53));
        push("type", "25", "message", "Someone viewed your profile");
        // The profile-view notification opens the main screen on fragment 25.
        assertEquals(25, opens(25).getIntExtra("selected_fragment", 0));
        tap(53);
        // The user id arrives as the string "1002" in the push and must reach the profile screen
        // as a long extra.
        assertEquals(1002L, app.waitForActivity(UserProfileActivity.class).getIntent().getLongExtra("user_id", 0));
        tap(30);
        app.waitForText("Who favourited me");
    }

    @Test
    public void profileNotificationAfterTheSessionEndedOpensTheStart() {
        // Without a signed-in session, the main screen asked for fragment 51 must give way to the
        // start screen. The cookie choice is stored first, as in the other launch tests.
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        app.launch(new Intent(context(), MainActivity.class).putExtra("selected_fragment", 51)).waitForActivity(StartActivity.class);
    }

    @Test
    public void openingTheInboxOrTheFavouritesClearsTheirNotifications() throws Exception {
        // Bob's calls are made before alice signs in. The notifications come from the pushes
        // below.
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "Hi Alice");
        call("bob@example.com", "bob12345", "34", "id", "1001");
        launchAs("alice@example.com", "alice123");
        push("type", "10", "fid", "1002", "fn", "bob", "m", "Hi Alice", "message", "New message");
        push("type", "30", "message", "bob added you to favourites");
        push("type", "30", "message", "chloe added you to favourites");
        app.menu("android:home").click("Inbox");
        // Opening the inbox removes the message notification.
        assertNull(text(10));
        app.menu("android:home").click("Favourites").waitForText("Who favourited me");
        assertNull(text(30));
        // The counts start again.
        push("type", "10", "fid", "1004", "fn", "david", "m", "Hello", "message", "New message");
        push("type", "30", "message", "david added you to favourites");
        // After the clear, the message and favourites counts start from one, so each text again
        // names the single sender.
        assertEquals("david: Hello", text(10));
        assertEquals("Brireza: david added you to favourites", text(30));
    }

    @Test
    public void hiddenNewestListDropsItsPushAndALeftCountNeedsItsNotification() throws Exception {
        launchAs("alice@example.com", "alice123");
        // With this preference set, a type 110 push posts nothing.
        PreferenceStore.setBoolean(context(), "hide_f_newest", true);
        push("type", "110", "message", "New members near you");
        assertEquals(0, notifications().size());
        // A count left from before a restart, whose notification is gone, starts again.
        PreferenceStore.setInt(context(), "fav_notif_count", 1);
        push("type", "30", "message", "bob added you to favourites");
        assertEquals("Brireza: bob added you to favourites", text(30));
    }

    @Test
    public void repeatedPushIsDropped() throws Exception {
        launchAs("alice@example.com", "alice123");
        // The same message object is handed to the service twice. The single-member text shows the
        // second delivery was dropped and not counted.
        RemoteMessage message = new RemoteMessage(data("type", "30", "message", "bob added you to favourites"), 1000L);
        BaGcmListenerService service = Robolectric.buildService(BaGcmListenerService.class).create().get();
        service.onMessageReceived(message);
        service.onMessageReceived(message);
        assertEquals("Brireza: bob added you to favourites", text(30));
    }
}
