/*
 * Exercises voice and video calls from end to end. The app is logged in as alice and places a call
 * from bob's profile or chat, and the test plays the far side by answering or hanging up the Call
 * object itself. Incoming calls are injected through the app's own Sinch client. callFromProfile
 * goes as far as the permission request, answerPermissions lets the flow continue, and call() then
 * finds the live Call from the screen's intent. MediaPlayer shadows are collected as they are
 * created, so each ringtone's state can be checked by creation order.
 */
package com.brireza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.brireza.activities.CallScreenActivity;
import com.brireza.activities.IncomingCallScreenActivity;
import com.brireza.activities.MainActivity;
import com.brireza.activities.MessageDetailsActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.helper.MyApplication;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Calls through the Sinch stand-in: placed from a profile after the permission request and the server's check (900), and received. */
public class CallsTest extends AppTest {
    /**
     * Filled by the create listener set in incomingCall, in creation order. Index 0 is the
     * ringtone of the first incoming call screen and index 1 is that of the next one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Alice opens bob's profile from the home grid and taps a call item; the answer to the permission request follows. */
    private void callFromProfile(String item, String... permissions) {
        // Bob is clicked only when no profile is open, so a second call attempt in the same test,
        // as in deniedOrRefusedCallsDoNotStart, reuses the profile already on screen.
        if (!(app.current() instanceof UserProfileActivity)) app.click("bob").waitForActivity(UserProfileActivity.class);
        app.menu(item);
        // Checks the exact array and order of permissions the app asked for, not just that some
        // request was made.
        assertArrayEquals(permissions, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions);
    }

    private Call call() {
        // Must run while the call screen is current, because the CALL_ID extra is read from
        // whichever activity is current.
        return ((MyApplication) context()).getCall(app.current().getIntent().getStringExtra("CALL_ID"));
    }

    /** Bob calls alice: the Sinch client of SinchService (private there) hands on the call as its push would. */
    private Call incomingCall(String video) throws Exception {
        // The listener has to be in place before the app starts, so that the ringtone player of
        // the incoming call screen is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launchAs("alice@example.com", "alice123");
        // sinchBinder is a field of the application. this$0 is the binder's reference to its
        // enclosing service, and the service's sinchClient is reached through it.
        Object service = field(field(context(), "sinchBinder"), "this$0");
        Call call = ((SinchClient) field(service, "sinchClient")).relayRemotePushNotificationPayload(
                Map.of("userName", "bob", "userPhoto", server.baseUrl + "/photos/1.png", "userID", "1002", "isVideo", video));
        app.waitForActivity(IncomingCallScreenActivity.class);
        return call;
    }

    /**
     * Looks only at fields declared by the object's runtime class itself, so a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void voiceCallFromProfile() {
        launchAs("alice@example.com", "alice123");
        callFromProfile("action_call", Manifest.permission.RECORD_AUDIO);
        app.answerPermissions(true).waitForActivity(CallScreenActivity.class);
        assertTrue(app.screenText(), app.screenText().contains("bob\nPROGRESSING\n00:00\nHang up"));
        Call call = call();
        // The headers describe the caller, so alice's own name and id, 1001, appear here rather
        // than bob's.
        assertEquals("alice 1001 false", call.getHeaders().get("userName") + " " + call.getHeaders().get("userID") + " " + call.getHeaders().get("isVideo"));
        assertTrue(call.getHeaders().get("userPhoto").startsWith(server.baseUrl + "/photos/"));
        call.answer();
        // Moving the main looper clock on by three seconds runs the call timer, which is why the
        // next line expects 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.waitForText("bob\nESTABLISHED\n00:03");
        // Ending the call returns to the profile it was started from, and the app shows a toast
        // saying the call ended.
        app.click("hangupButton").waitForActivity(UserProfileActivity.class);
        assertEquals(CallState.ENDED, call.getState());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Call ended"));
    }

    @Test
    public void videoCallFromChatShowsTheVideoAndEndsWhenTheOtherSideHangsUp() {
        launchAs("alice@example.com", "alice123");
        app.click("bob").click("Send message").waitForActivity(MessageDetailsActivity.class);
        app.menu("action_video_call");
        // A video call asks for microphone, camera and storage, in that order, whereas a voice
        // call asks only for the microphone.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(app.current()).getLastRequestedPermission().requestedPermissions);
        app.answerPermissions(true).waitForActivity(CallScreenActivity.class);
        Call call = call();
        assertEquals("true", call.getHeaders().get("isVideo"));
        call.answer();
        // settle lets the established call attach its local video view, so localVideo holds one
        // child and the caller info is hidden.
        app.settle();
        assertEquals(1, ((ViewGroup) app.view("localVideo")).getChildCount());
        assertFalse(app.view("user_info").isShown());
        // Hanging up on the Call object plays the other side ending the call, and the app must
        // react without any tap.
        call.hangup();
        app.waitForActivity(MessageDetailsActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Call ended"));
    }

    @Test
    public void deniedOrRefusedCallsDoNotStart() throws Exception {
        launchAs("alice@example.com", "alice123");
        // Permission denied: nothing is asked of the server and no call starts.
        callFromProfile("action_call", Manifest.permission.RECORD_AUDIO);
        app.answerPermissions(false);
        assertTrue(app.current() instanceof UserProfileActivity);
        assertNull(app.dialog());
        // Bob blocks alice while his profile is open: the server's check refuses the call.
        call("bob@example.com", "bob12345", "70", "id", "1001");
        callFromProfile("action_call", Manifest.permission.RECORD_AUDIO);
        app.answerPermissions(true);
        // The refusal dialog appears while the profile stays current, so no call screen was
        // opened.
        assertTrue(app.screenText(), app.screenText().contains("[dialog]\nYou cannot call this member."));
        assertTrue(app.current() instanceof UserProfileActivity);
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        Call call = incomingCall("false");
        assertTrue(app.screenText(), app.screenText().contains("bob\nis calling you\nAnswer\nDecline"));
        // The ringtone starts as soon as the incoming call screen shows.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        app.click("answerButton");
        // The first tap only asks for the microphone, so answering needs a second tap after the
        // grant.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions);
        app.answerPermissions(true).click("answerButton").waitForActivity(CallScreenActivity.class);
        assertTrue(app.screenText(), app.screenText().contains("bob\nESTABLISHED"));
        // Answering releases the ringtone player, which is why its state is END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        call.hangup();
        // When the caller hangs up, the app goes back to the main screen it came from.
        app.waitForActivity(MainActivity.class);
    }

    @Test
    public void declinedOrUnknownCallStopsRinging() throws Exception {
        Call call = incomingCall("true");
        assertTrue(app.screenText(), app.screenText().contains("Answer with video\nDecline"));
        app.click("declineButton").waitForActivity(MainActivity.class);
        assertEquals(CallState.ENDED, call.getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A screen started for a call that is gone closes without ringing on.
        app.current().startActivity(new Intent(context(), IncomingCallScreenActivity.class).putExtra("CALL_ID", call.getCallId()));
        app.waitForActivity(MainActivity.class);
        // get(1) is the player made by the second screen, and END shows that it was released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
