/*
 * Checks the member lists both as screens and as web API replies. Screen checks read rows through
 * screenText and count them from the RecyclerView adapter. names calls a list action as alice and
 * returns the line1 usernames of its page as a JSON array string, so order and content are
 * compared in a single assertEquals. Relations are seeded in server.store with the acting member
 * first: the viewer, the one who favourites, or the one who blocks. Swipes go through
 * AppDriver.swipeRow, except in the test that must hold back the server's replies, which builds
 * its own gesture.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The member lists: who viewed me, browse lists with filters and paging, favourites, hidden, blocked, username search. */
public class MemberListsTest extends AppTest {
    private JSONObject member(int id) throws Exception {
        return server.store.member(id);
    }

    private String list() {
        return app.screenText();
    }

    private int rows() {
        // Counts the items the adapter holds, which can be more than the rows laid out on screen.
        return ((RecyclerView) app.view("contact_list_view")).getAdapter().getItemCount();
    }

    @Test
    public void whoViewedMeBehindTheVideoGateClearsTheCount() throws Exception {
        server.store.relate("view", member(1001), member(1002));
        server.store.relate("view", member(1003), member(1002));
        server.store.relate("view", member(1002), member(1004));
        launchAs("bob@example.com", "bob12345").menu("android:home").click("Who viewed me");
        // The list only shows after the video gate is passed.
        app.click("Watch video");
        assertTrue(list(), list().contains("chloe\n") && list().contains("alice\n"));
        // Opening the list resets bob's new_views on the server, read back from the session data
        // that action 200 returns.
        assertEquals("0", call("bob@example.com", "bob12345", "200").getJSONObject("user_session").getString("new_views"));
        app.menu("action_who_i_viewed");
        assertTrue(list(), list().startsWith("[MainActivity] Whom I viewed") && list().contains("david\n"));
    }

    @Test
    public void swipeHidesMemberAndHiddenProfilesUnhides() throws Exception {
        launchAs("alice@example.com", "alice123").menu("android:home").click("Members near me").swipeRow("bob");
        // A left swipe hides bob at once and shows a toast saying so.
        assertTrue(list(), list().contains("[toast] bob is hidden from your lists.") && !list().contains("bob\n"));
        app.menu("android:home").click("My profile").click("Hidden profiles");
        assertTrue(list(), list().startsWith("[HiddenProfilesActivity] Hidden profiles") && list().contains("bob\n"));
        app.swipeRow("bob");
        assertFalse(list(), list().contains("bob\n"));
        // After unhiding, alice's list from action 803 is empty again.
        assertEquals("[]", names("803"));
    }

    @Test
    public void twoSwipesBeforeTheRepliesHideBothRows() throws Exception {
        launchAs("alice@example.com", "alice123").menu("android:home").click("Members near me");
        // The web API answers only once both rows are swiped.
        synchronized (server) {
            swipeBeforeReply("bob");
            swipeBeforeReply("chloe");
        }
        app.settle();
        // Both rows are gone and the untouched members remain, so the second reply did not undo
        // the first swipe.
        assertTrue(list(), !list().contains("bob\n") && !list().contains("chloe\n") && list().contains("emma\n") && list().contains("david\n"));
    }

    /** Swipes the row of a member to the left as AppDriver.swipeRow does, but lets only the screen run on. */
    private void swipeBeforeReply(String name) {
        RecyclerView list = (RecyclerView) app.view("contact_list_view");
        // Stays null if no laid-out row shows that name, and the gesture below would then throw.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.contact_name_txt)).getText().toString().equals(name)) row = list.getChildAt(i);
        // Every event shares t as its down time. Event i is stamped t + i*10 ms, so the whole
        // gesture takes 100 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, (row.getWidth() - 1) * (1 - i / 10f), row.getTop() + row.getHeight() / 2f, 0));
        // Only the main looper is idled, for one second, which is enough for the swipe to finish
        // and send its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void browseListsFilterAndPage() throws Exception {
        launchAs("alice@example.com", "alice123").menu("android:home").click("Members near me");
        // Members near me gives alice four rows, and Today narrows them to three by dropping
        // david.
        assertEquals(4, rows());
        app.select("since_spinner", "Today");
        assertEquals(3, rows());
        assertFalse(list(), list().contains("david\n"));
        app.menu("android:home").click("Newest members");
        assertTrue(list(), list().contains("bob\n") && list().contains("chloe\n") && list().contains("emma\n") && rows() == 3);
        app.menu("android:home").click("Recently online").select("countries_spinner", "France");
        // France leaves only chloe among the recently online members.
        assertTrue(list(), list().contains("chloe\n") && rows() == 1);
    }

    @Test
    public void favouritesRemoveClearAllAndWhoFavouritedMe() throws Exception {
        // David favourites alice, and alice favourites bob and chloe.
        server.store.relate("fav", member(1004), member(1001));
        server.store.relate("fav", member(1001), member(1002));
        server.store.relate("fav", member(1001), member(1003));
        launchAs("alice@example.com", "alice123").menu("android:home").click("Favourites");
        // Favourites first opens on Who favourited me, and action_my_favs switches to alice's own
        // favourites.
        assertTrue(list(), list().startsWith("[MainActivity] Who favourited me") && list().contains("david\n"));
        app.menu("action_my_favs");
        assertTrue(list(), list().contains("bob\n") && list().contains("chloe\n"));
        app.swipeRow("chloe");
        assertTrue(list(), list().contains("chloe was removed from your favourites.") && !list().contains("chloe\n"));
        // The server confirms that chloe was removed and bob was kept.
        assertEquals("[\"bob\"]", names("62"));
        app.menu("action_delete_all").click("Yes");
        assertEquals(0, rows());
        // Delete all, once confirmed with Yes, empties both the screen and the server's list.
        assertEquals("[]", names("62"));
        app.menu("android:home").click("Favourites");
        // The next time, the Favourites row opens on My favourites, the list that was shown last.
        assertTrue(list(), list().startsWith("[MainActivity] My favourites"));
    }

    @Test
    public void blockedMembersUnblockBySwipe() throws Exception {
        server.store.relate("block", member(1001), member(1002));
        server.store.relate("block", member(1001), member(1004));
        launchAs("alice@example.com", "alice123").menu("android:home").click("My profile").click("Blocked members");
        assertTrue(list(), list().startsWith("[WhoAmIBlockingActivity] Blocked members") && list().contains("david\n"));
        app.swipeRow("bob");
        assertTrue(list(), list().contains("bob is no longer blocked.") && !list().contains("bob\n"));
        // After bob is unblocked, the list from action 210 keeps only david.
        assertEquals("[\"david\"]", names("210"));
    }

    @Test
    public void usernameSearchFindsNamePart() throws Exception {
        launchAs("alice@example.com", "alice123").menu("android:home").click("My profile").click("Search by username");
        app.type("username_edit_txt", "HLO").click("search_btn");
        assertTrue(list(), list().startsWith("[UsernameSearchResultsActivity]") && list().contains("chloe\n") && rows() == 1);
        app.back().type("username_edit_txt", "zzz").click("search_btn");
        assertTrue(list(), list().contains("No members found."));
    }

    @Test
    public void listsLeaveOutHiddenBlockedAndIncompleteMembersAndPage() throws Exception {
        server.store.relate("block", member(1003), member(1001));
        // Chloe blocking alice keeps chloe out of alice's lists. Action 801 on david, 1004,
        // removes him from the list of action 68 and puts him in the list of action 803.
        call("alice@example.com", "alice123", "801", "id", "1004");
        assertEquals("[\"bob\",\"emma\"]", names("68", "pageID", "0"));
        assertEquals("[\"david\"]", names("803"));
        server.store.relate("block", member(1001), member(1002));
        // With bob now blocked by alice, a username search for the empty string returns only emma.
        assertEquals("[\"emma\"]", names("353", "uname", ""));
        assertEquals("[\"bob\"]", names("210"));
        call("alice@example.com", "alice123", "802", "id", "1004");
        // After action 802 on david he is back, and sortby 3 with ca -1 puts emma before david.
        assertEquals("[\"emma\",\"david\"]", names("68", "sortby", "3", "ca", "-1"));
        JSONObject page = call("alice@example.com", "alice123", "65", "pageID", "2").getJSONObject("data").getJSONObject("data");
        // Page 2, past the end, returns an empty data array while to and the total page count stay
        // at 1.
        assertEquals("[] 1 1", page.getJSONArray("data") + " " + page.getInt("to") + " " + page.getJSONObject("page_numbers").getInt("total"));
    }

    /** The usernames of the page of a list that alice gets. */
    private String names(String action, String... pairs) throws Exception {
        JSONArray rows = call("alice@example.com", "alice123", action, pairs).getJSONObject("data").getJSONObject("data").getJSONArray("data");
        JSONArray names = new JSONArray();
        // line1 of each row's userdata is the username that the list shows.
        for (int i = 0; i < rows.length(); i++) names.put(rows.getJSONObject(i).getJSONObject("userdata").getString("line1"));
        return names.toString();
    }
}
