/*
 * Robolectric tests for the inbox list shown in MainActivity and the conversation screen
 * MessageDetailsActivity, run against the fake server that AppTest provides. Each test first sets
 * up server state with call(...) as different members, then opens a screen through openInbox or
 * openChat, which log in through launchAs before launching. It drives the UI through the shared
 * app driver and checks both app.screenText() and the server, either through inbox(...) or
 * server.store. The helpers row, bold and sendStateColor find a list row by its text and read its
 * styling, so they only see rows the ListView has currently laid out.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brireza.activities.MainActivity;
import com.brireza.activities.MessageDetailsActivity;
import com.brireza.activities.ReportReasonActivity;
import com.brireza.helper.PreferenceStore;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;


public class MessagesTest extends AppTest {
    /** Opens the inbox as a message notification does (selected_fragment 10). */
    private AppDriver openInbox(String email, String password) {
        // Logging in comes first so the session exists before the launch, and the NEW_TASK and
        // CLEAR_TASK flags replace whatever task launchAs left, so the inbox is the only activity.
        launchAs(email, password);
        return app.launch(new Intent(context(), MainActivity.class).putExtra("selected_fragment", 10)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Opens a conversation as a profile's message button does, or as the inbox does. */
    private AppDriver openChat(String email, String password, String userId, boolean fromInbox) {
        launchAs(email, password);
        // user_id goes in as a String here, while ProfileTest passes a long to
        // UserProfileActivity; is_from_mailbox carries fromInbox unchanged.
        return app.launch(new Intent(context(), MessageDetailsActivity.class).putExtra("user_id", userId).putExtra("is_from_mailbox", fromInbox));
    }

    private JSONArray inbox(String email, String password) throws Exception {
        // Reads only page 1 of the member's conversations, so absence checks cover only that page;
        // callers search the array's JSON text for fields such as highlight or message.
        return call(email, password, "30", "pageID", "1").getJSONObject("data").getJSONObject("messages").getJSONArray("data");
    }

    /** The row of a list showing a text in the view with the given id. */
    private View row(String list, int textId, String text) {
        // The loop runs to getChildCount, which counts only the rows currently created as
        // children, not the adapter's whole list; a row off screen ends in the AssertionError with
        // the screen dump.
        ListView view = (ListView) app.view(list);
        for (int i = 0; i < view.getChildCount(); i++)
            if (((TextView) view.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) return view.getChildAt(i);
        throw new AssertionError("No row " + text + " in\n" + app.screenText());
    }

    private boolean typing() throws Exception {
        // The relation is only looked up from alice to bob, so this helper suits only tests where
        // alice is typing to bob.
        return server.store.related("typing", server.store.byEmail("alice@example.com"), server.store.byEmail("bob@example.com"));
    }

    private boolean bold(String text) {
        Typeface face = ((TextView) row("messages_list_view", R.id.message_txt, text).findViewById(R.id.message_txt)).getTypeface();
        // A null typeface counts as not bold, and the style must equal BOLD exactly, so a
        // BOLD_ITALIC row would also read as not bold.
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    private int sendStateColor(String text) {
        // send_state sits in the same row as the message text, and the tests compare its colour
        // with blue_btn_text_color or mid_grey_color2 to read a message's mark.
        return ((TextView) row("chat_list", R.id.message_text, text).findViewById(R.id.send_state)).getCurrentTextColor();
    }

    @Test
    public void inboxShowsConversationsPageByPageAndOpensOne() throws Exception {
        // Bob and, below, four other members each put a message into the conversations of 1001
        // (alice), and alice writes one to 1003, so alice's inbox holds both received rows and a
        // sent row.
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "Hi Alice, coffee on Sunday?");
        for (String[] m : new String[][]{{"chloe@example.com", "chloe123"}, {"david@example.com", "david123"},
                {"emma@example.com", "emma1234"}, {"farid@example.com", "farid123"}})
            call(m[0], m[1], "33", "id", "1001", "msg", "Hello from " + m[0]);
        call("alice@example.com", "alice123", "33", "id", "1003", "msg", "Bonjour Chloe");
        openInbox("alice@example.com", "alice123").waitForText("Hi Alice, coffee on Sunday?");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("bob\n") && screen.contains("Chicago, United States") && screen.contains("Sent\nBonjour Chloe"));
        // Splitting on the text and subtracting one counts how often it appears: one occurrence
        // gives two pieces, so 1. The question mark is escaped because split takes a regex.
        assertEquals(screen, 1, screen.split("Hi Alice, coffee on Sunday\\?").length - 1);
        // Bob's message, which alice has not opened, is drawn bold, while her own sent row to
        // Chloe is not.
        assertTrue(bold("Hi Alice, coffee on Sunday?"));
        assertFalse(bold("Bonjour Chloe"));
        app.click("Hi Alice, coffee on Sunday?").waitForActivity(MessageDetailsActivity.class);
        app.waitForText("Hi Alice, coffee on Sunday?");
        // After the chat has shown the message, the server's inbox data for alice has its
        // highlight set to false.
        assertTrue(inbox("alice@example.com", "alice123").toString().contains("\"highlight\":false"));
    }

    @Test
    public void inboxLastRowDrawnTwiceBeforeTheNextPageLoadsItOnce() throws Exception {
        // Each entry is "name/password"; splitting on "/" gives the email prefix and the password,
        // so nine members write to 1001.
        for (String m : new String[]{"support/support1", "bob/bob12345", "chloe/chloe123", "david/david123", "emma/emma1234",
                "farid/farid123", "gina/gina1234", "hugo/hugo1234", "ivan/ivan1234"})
            call(m.split("/")[0] + "@example.com", m.split("/")[1], "33", "id", "1001", "msg", "From " + m.split("/")[0]);
        openInbox("alice@example.com", "alice123").waitForText("From ivan");
        ListView list = (ListView) app.view("messages_list_view");
        // Two layouts in a row draw the last row twice before the next page's reply comes.
        list.getAdapter().getView(list.getCount() - 1, null, list);
        list.getAdapter().getView(list.getCount() - 1, null, list);
        app.settle();
        // Nine conversations were seeded, so after settling the list must hold exactly nine rows
        // even though the last row was drawn twice before the next page answered.
        assertEquals(app.screenText(), 9, list.getCount());
    }

    @Test
    public void inboxDeletesBySwipeAndBySelection() throws Exception {
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "From Bob");
        call("david@example.com", "david123", "33", "id", "1001", "msg", "From David");
        call("emma@example.com", "emma1234", "33", "id", "1001", "msg", "From Emma");
        call("alice@example.com", "alice123", "33", "id", "1003", "msg", "Bonjour Chloe");
        openInbox("alice@example.com", "alice123").waitForText("From Bob");
        // Index 0 picks the first action in the row's swipe menu; the "Sent" label disappearing
        // shows the Chloe row was removed.
        app.swipeMenu("Bonjour Chloe", 0);
        assertFalse(app.screenText(), app.screenText().contains("Sent"));
        app.swipeMenu("From Bob", 0);
        // A long click starts selection, and action_delete asks for the confirmation that the next
        // assertion checks.
        app.longClick("From David").menu("action_delete");
        assertTrue(app.screenText().contains("Delete the selected conversations?"));
        app.click("Delete");
        String screen = app.screenText();
        assertTrue(screen, !screen.contains("Chloe") && !screen.contains("From Bob") && !screen.contains("From David") && screen.contains("From Emma"));
        String left = inbox("alice@example.com", "alice123").toString();
        assertTrue(left, !left.contains("Chloe") && !left.contains("From Bob") && !left.contains("From David") && left.contains("From Emma"));
        // Deleting only removes alice's side: bob's own inbox still holds the message.
        assertTrue(inbox("bob@example.com", "bob12345").toString().contains("From Bob"));
        // Of the three unread conversations, Bob's and David's were deleted, so only Emma's is
        // left and new_messages reads "1".
        assertEquals("1", call("alice@example.com", "alice123", "30").getJSONObject("user_session").getString("new_messages"));
    }

    @Test
    public void conversationShowsHeaderMessagesAndReadMarks() throws Exception {
        call("alice@example.com", "alice123", "33", "id", "1002", "msg", "Hello Bob");
        // Bob makes his 32 call on alice between her first message and his reply, so "Hello Bob"
        // comes before it and "Are you free?" comes after it.
        call("bob@example.com", "bob12345", "32", "id", "1001");
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "Hi Alice");
        call("alice@example.com", "alice123", "33", "id", "1002", "msg", "Are you free?");
        openChat("alice@example.com", "alice123", "1002", false).waitForText("Are you free?");
        String screen = app.screenText();
        // The header begins with the activity tag, bob's name and "Online now", and the indexOf
        // comparisons check that the three messages appear in the order they were sent.
        assertTrue(screen, screen.startsWith("[MessageDetailsActivity] bob / Online now") && screen.contains("Chicago, United States")
                && screen.indexOf("Hello Bob") < screen.indexOf("Hi Alice") && screen.indexOf("Hi Alice") < screen.indexOf("Are you free?"));
        // The message sent before bob's 32 call shows the blue mark, and the one sent after it
        // shows grey.
        assertEquals(context().getColor(R.color.blue_btn_text_color), sendStateColor("Hello Bob"));
        assertEquals(context().getColor(R.color.mid_grey_color2), sendStateColor("Are you free?"));
    }

    @Test
    public void conversationWithUnavailableMemberShowsFatalMessage() throws Exception {
        // Member 1008 leads to the fatal-error view and not to a conversation.
        openChat("alice@example.com", "alice123", "1008", false).waitForText("This member is not available.");
        assertTrue(app.view("fatal_error").isShown());
    }

    @Test
    public void sendShowsOwnRowWithEmoticonsReplaced() throws Exception {
        openChat("alice@example.com", "alice123", "1002", false).waitForText("bob");
        // The send button stays disabled while the text field is empty.
        assertFalse(app.view("send_msg_btn").isEnabled());
        app.type("send_msg_txt", "  Hi Bob :)  ").click("send_msg_btn");
        // The spaces around the text are trimmed, ":)" is replaced by the emoji, and the row shows
        // "✓✓" as its send state.
        assertTrue(app.screenText(), app.screenText().contains("Hi Bob \uD83D\uDE42\n✓✓"));
        assertEquals("", ((TextView) app.view("send_msg_txt")).getText().toString());
        // Bob's inbox receives the text already converted, with the emoji and not ":)".
        assertTrue(inbox("bob@example.com", "bob12345").toString().contains("\"message\":\"Hi Bob \uD83D\uDE42\""));
    }

    @Test
    public void supportConversationSendsTheDeviceDetails() throws Exception {
        // User 1000 opens with the header "Support"; fromInbox is true here.
        openChat("alice@example.com", "alice123", "1000", true).waitForText("Support");
        app.type("send_msg_txt", "My photos do not upload").click("send_msg_btn");
        // (?s) lets . match newlines, so the check passes when the device details, with "OS : "
        // and "User : 1001", follow the typed text on later lines.
        assertTrue(inbox("support@example.com", "support1").getJSONObject(0).getString("message").matches("(?s)My photos do not upload.*OS : .*User : 1001.*"));
    }

    @Test
    public void sendRefusedShowsTheServerMessage() throws Exception {
        // After alice's 221 call, Chloe's message to her is refused with the contact-filter text
        // shown in the dialog.
        call("alice@example.com", "alice123", "221", "filter_data[type]", "0");
        openChat("chloe@example.com", "chloe123", "1001", false).waitForText("alice");
        app.type("send_msg_txt", "Hi Alice").click("send_msg_btn");
        assertTrue(app.screenText().contains("[dialog]\nalice accepts messages only from members who match the contact filter."));
        app.click("OK");
        // Nothing reached alice's inbox, yet the text Chloe typed is still on screen.
        assertTrue(inbox("alice@example.com", "alice123").length() == 0 && app.screenText().contains("Hi Alice"));
    }

    @Test
    public void typingIsRecordedAndAPushedMessageShowsAndIsSeen() throws Exception {
        call("alice@example.com", "alice123", "33", "id", "1002", "msg", "Hello Bob");
        openChat("alice@example.com", "alice123", "1002", false).waitForText("bob");
        // settle lets the typing update reach the server before the store is checked; clearing the
        // field below removes the relation again.
        app.type("send_msg_txt", "Hel").settle();
        assertTrue(typing());
        app.type("send_msg_txt", "").settle();
        assertFalse(typing());
        // The other side's typing and seen marks reach the open chat as pushes.
        call("bob@example.com", "bob12345", "151", "id", "1001");
        app.waitForText("typing…");
        // Bob's 152 call hides the typing indicator again, while "Hello Bob" still shows the grey
        // mark.
        call("bob@example.com", "bob12345", "152", "id", "1001");
        app.settle();
        assertFalse(app.screenText(), app.screenText().contains("typing…"));
        assertEquals(context().getColor(R.color.mid_grey_color2), sendStateColor("Hello Bob"));
        // Once bob makes the 38 call, alice's "Hello Bob" switches to the blue mark.
        call("bob@example.com", "bob12345", "38", "id", "1001");
        app.settle();
        assertEquals(context().getColor(R.color.blue_btn_text_color), sendStateColor("Hello Bob"));
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "Are you there?");
        app.waitForText("Are you there?");
        // Bob's pushed message arrived while alice's chat was open, so on bob's side it is already
        // flagged as read.
        assertTrue(inbox("bob@example.com", "bob12345").getJSONObject(0).getBoolean("flagread"));
    }

    @Test
    public void chatMenuDeletesTheConversationAndOpensTheReport() throws Exception {
        call("bob@example.com", "bob12345", "33", "id", "1001", "msg", "From Bob");
        call("david@example.com", "david123", "33", "id", "1001", "msg", "From David");
        openInbox("alice@example.com", "alice123").waitForText("From Bob");
        // "david / " matches the start of the chat header, which is followed by the online state.
        app.click("From David").waitForText("david / ");
        app.menu("action_report").waitForActivity(ReportReasonActivity.class);
        // Going back from the report screen returns to the chat, where the delete menu is used
        // next.
        app.back().waitForActivity(MessageDetailsActivity.class);
        // Deleting from the chat's menu needs the "Delete" confirmation and then returns to
        // MainActivity, where the row is gone.
        app.menu("action_delete").click("Delete").waitForActivity(MainActivity.class);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("From Bob") && !screen.contains("From David"));
        assertFalse(inbox("alice@example.com", "alice123").toString().contains("From David"));
    }

    @Test
    @Config(qualifiers = "h1100dp")
    public void chatShowsItsAdOnATallScreenUnlessMessageAdsAreOff() {
        openChat("alice@example.com", "alice123", "1002", false).waitForText("bob");
        assertEquals(View.VISIBLE, app.view("ads_border").getVisibility());
        // The preference is set and then the chat is launched again, so the new activity starts
        // with it in place.
        PreferenceStore.setBoolean(context(), "message_page_ads", true);
        app.launch(new Intent(context(), MessageDetailsActivity.class).putExtra("user_id", "1002")).waitForText("bob");
        assertEquals(View.GONE, app.view("ads_border").getVisibility());
    }

    @Test
    public void chatMenuBlocksAndUnblocks() throws Exception {
        openChat("alice@example.com", "alice123", "1002", true).waitForText("bob");
        app.menu("action_block");
        // After blocking, sending is refused with a dialog; the second action_block press reverses
        // the block.
        assertTrue(app.screenText().contains("[toast] bob is blocked."));
        app.type("send_msg_txt", "Hi").click("send_msg_btn");
        assertTrue(app.screenText().contains("[dialog]\nYou have blocked this member."));
        app.click("OK").menu("action_block");
        assertTrue(app.screenText().contains("[toast] bob is no longer blocked."));
        // Unblocking removes the block relation from the store, not just the toast state.
        assertFalse(server.store.related("block", server.store.byEmail("alice@example.com"), server.store.byEmail("bob@example.com")));
    }
}
