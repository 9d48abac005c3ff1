/*
 * Tests for UserProfileActivity and the screens reached from it, driven through the AppTest fake
 * server. openLink imitates a start from a link: it stores the cookie consent and the login, then
 * launches SplashActivity with a VIEW intent. openProfile logs alice in and launches the profile
 * directly with a long user_id. menuItem finds an options-menu item by its id name so tests can
 * read its title and visibility, and related checks the store's relations by member id. Tests mix
 * UI steps with direct store edits such as put or addPhoto, then check the screen or the store.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.brireza.activities.CallScreenActivity;
import com.brireza.activities.MessageDetailsActivity;
import com.brireza.activities.ReportActivity;
import com.brireza.activities.ReportReasonActivity;
import com.brireza.activities.SplashActivity;
import com.brireza.activities.UnapprovedActivity;
import com.brireza.activities.UserPhotosActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.PreferenceStore;
import com.brireza.session.SessionStore;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A member's profile: opening it, favourites, blocks, messages, reports, photos, the gallery and the ads around them. */
public class ProfileTest extends AppTest {

    /** Starts the app from a link, logged in as the member. */
    private AppDriver openLink(String email, String password, String link) {
        // Both values are saved before the launch so SplashActivity starts with them already in
        // place.
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        AppUtils.saveLoginCredentials(context(), email, password);
        return app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link), context(), SplashActivity.class));
    }

    /** Alice, logged in, opens a profile as the lists do. */
    private AppDriver openProfile(long id) {
        launchAs("alice@example.com", "alice123");
        return app.launch(new Intent(context(), UserProfileActivity.class).putExtra("user_id", id));
    }

    private MenuItem menuItem(String idName) {
        // getIdentifier returns 0 for an unknown name, in which case findItem finds no item.
        return shadowOf(app.current()).getOptionsMenu().findItem(context().getResources().getIdentifier(idName, "id", context().getPackageName()));
    }

    private boolean related(String kind, int from, int to) throws Exception {
        return server.store.related(kind, server.store.member(from), server.store.member(to));
    }

    @Test
    public void profileLinkShowsTheMemberAndRecordsTheVisit() throws Exception {
        // The store flag is set before opening so the "Verified with Facebook" row appears.
        server.store.member(1002).put("fb_verified", true);
        openLink("alice@example.com", "alice123", "https://localhost/showprofile?id=1002").waitForActivity(UserProfileActivity.class);
        String screen = app.waitForText("Engineer who cooks").screenText();
        assertTrue(screen, screen.contains("bob / Online now"));
        assertTrue(screen, screen.contains("36 years old\nChicago, United States"));
        assertTrue(screen, screen.contains("Origin\nAmerican\nLanguages\nEnglish"));
        assertTrue(screen, screen.contains("Verified\nVerified with Facebook"));
        // Opening bob's profile as alice records a view relation from 1001 to 1002.
        assertTrue(related("view", 1001, 1002));
        // Tapping david in bob's profile opens his profile, which has no "Similar members"
        // section.
        app.click("david").waitForText("Runner and reader");
        assertFalse(app.screenText().contains("Similar members"));
    }

    @Test
    public void profileOpensFromALinkIntentAndABadIdShowsNoProfile() {
        launchAs("alice@example.com", "alice123");
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/showprofile?id=1002"), context(), UserProfileActivity.class))
                .waitForText("Engineer who cooks");
        // A non-numeric id in the link gives the not-available state and not a profile.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/showprofile?id=bob"), context(), UserProfileActivity.class))
                .waitForText("This profile is not available.");
    }

    @Test
    public void unavailableAdminAndOwnProfilesShowTheirState() throws Exception {
        openProfile(1006).waitForText("This profile is not available.");
        assertFalse(app.view("profile_msg_btn").isEnabled());
        // The support profile (1000) hides main_info and the block menu item.
        app.launch(new Intent(context(), UserProfileActivity.class).putExtra("user_id", 1000L)).waitForText("This is the Brireza support team.");
        assertEquals(View.GONE, app.view("main_info").getVisibility());
        assertFalse(menuItem("action_block").isVisible());
        // With is_my_profile set, alice's own profile hides the upper bar and the options menu has
        // no items.
        app.launch(new Intent(context(), UserProfileActivity.class).putExtra("user_id", 1001L).putExtra("is_my_profile", true)).waitForText("Coffee and long walks");
        assertEquals(View.GONE, app.view("upper_bar").getVisibility());
        assertEquals(0, shadowOf(app.current()).getOptionsMenu().size());
    }

    @Test
    public void favouriteFromTheStarAndThePhotosMenu() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks").click("profile_fav_btn").waitForText("bob is now in your favourites.");
        assertTrue(related("fav", 1001, 1002));
        app.click("Photos").waitForActivity(UserPhotosActivity.class);
        // The photos screen's favourite item is titled by the current state, so it flips after
        // each press.
        assertEquals("Remove from favourites", menuItem("add_favorite").getTitle().toString());
        app.menu("add_favorite").waitForText("bob was removed from your favourites.");
        assertEquals("Add to favourites", menuItem("add_favorite").getTitle().toString());
        assertFalse(related("fav", 1001, 1002));
    }

    @Test
    public void blockAndUnblockFromTheMenu() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks").menu("action_block").waitForText("bob is blocked.");
        assertEquals("Unblock", menuItem("action_block").getTitle().toString());
        assertTrue(related("block", 1001, 1002));
        // While alice blocks bob, his request for her profile returns the not-available
        // fatal_message.
        assertEquals("This profile is not available.", call("bob@example.com", "bob12345", "40", "id", "1001").getJSONObject("data").getString("fatal_message"));
        app.menu("action_block").waitForText("bob is no longer blocked.");
        assertEquals("Block", menuItem("action_block").getTitle().toString());
        assertFalse(related("block", 1001, 1002));
    }

    @Test
    public void sendMessageOpensTheChatOrTheUnapprovedScreen() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks").click("Send message");
        assertEquals("1002", app.waitForActivity(MessageDetailsActivity.class).getIntent().getStringExtra("user_id"));
        app.back().waitForActivity(UserProfileActivity.class);
        // Overwriting the saved session status to unapproved changes where Send message leads,
        // without a relaunch.
        SessionStore.saveSessionData(context(), new JSONObject().put("status", "unapproved"));
        app.click("Send message").waitForActivity(UnapprovedActivity.class);
    }

    @Test
    public void reportNeedsACommentExceptForSpamAndCanBlock() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks").menu("action_report").waitForActivity(ReportReasonActivity.class);
        app.click("Spam or advertising").waitForActivity(ReportActivity.class);
        app.click("send_btn").waitForText("Thank you. We will look into your report.");
        app.click("OK").waitForActivity(UserProfileActivity.class);
        assertFalse(related("block", 1001, 1002));
        app.menu("action_report").click("Inappropriate photos").click("send_block_btn").waitForText("Please tell us what happened.");
        app.click("OK").type("information_text", "Not his photos").click("send_block_btn")
                .waitForText("Thank you. We will look into your report, and this member is blocked.");
        app.click("OK").waitForActivity(UserProfileActivity.class);
        assertTrue(related("block", 1001, 1002));
        // Both reports are stored in order: the spam one as type "2" with an empty comment, the
        // photo one as type "0" with its comment.
        assertEquals("[{\"from\":1001,\"type\":\"2\",\"comment\":\"\"},{\"from\":1001,\"type\":\"0\",\"comment\":\"Not his photos\"}]",
                server.store.member(1002).getJSONArray("reports").toString());
    }

    @Test
    public void photosSwipeWithTheirNumberInTheTitle() throws Exception {
        launchAs("bob@example.com", "bob12345");
        app.launch(new Intent(context(), UserProfileActivity.class).putExtra("user_id", 1001L)).waitForText("Coffee and long walks").click("Photos");
        // The title shows the current photo's 1-based number and the total, "1 / 2" for the first
        // of alice's two photos.
        assertTrue(app.waitForActivity(UserPhotosActivity.class).getActionBar().getTitle().toString().equals("1 / 2"));
        ((ViewPager) app.view("pager")).setCurrentItem(1);
        assertEquals("2 / 2", app.settle().current().getActionBar().getTitle().toString());
    }

    @Test
    public void galleryShowsEachMemberOnceFiltersPagesAndOpensProfiles() throws Exception {
        String screen = openLink("alice@example.com", "alice123", "https://localhost/photogallery").waitForText("emma").screenText();
        // The gallery holds members with photos; tiles lists the name lines sorted, so this also
        // checks that no member shows twice.
        assertEquals(screen, "bob,david,emma", tiles(screen));
        screen = app.select("countries_spinner", "United Kingdom").screenText();
        assertTrue(screen, screen.contains("david\n41, London\nUnited Kingdom") && tiles(screen).equals("david"));
        // No member in the United Kingdom falls into 18 - 29, and with all countries only emma
        // does.
        assertEquals("", tiles(app.select("age_spinner", "18 - 29").screenText()));
        assertEquals("emma", tiles(app.select("countries_spinner", "All countries").screenText()));
        // Giving Chloe (1003) a photo makes her appear once the age filter is cleared.
        server.store.addPhoto(server.store.member(1003), new byte[1]);
        assertEquals("bob,chloe,david,emma", tiles(app.select("age_spinner", "All ages").screenText()));
        app.click("emma").waitForText("New in town");
    }

    private static String tiles(String screen) {
        // Only lines made of a name alone count, so a tile's "david" line is kept and its age and
        // city lines are not.
        return Arrays.stream(screen.split("\n")).filter(line -> line.matches("alice|bob|chloe|david|emma")).sorted().collect(Collectors.joining(","));
    }

    @Test
    public void callAsksForThePermissionFirst() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks").menu("action_call");
        // A call first asks for RECORD_AUDIO; refusing it shows no dialog and stays on the
        // profile, while granting it for a video call opens CallScreenActivity.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0]);
        app.answerPermissions(false);
        assertNull(app.dialog());
        assertTrue(app.current() instanceof UserProfileActivity);
        app.menu("action_video_call").answerPermissions(true).waitForActivity(CallScreenActivity.class);
    }

    @Test
    public void adsTakeNoSpaceAndHideAdsHidesThem() throws Exception {
        openProfile(1002).waitForText("Engineer who cooks");
        // The ad container has zero height and the ad view is GONE, so the ad takes no space.
        assertEquals(0, app.view("ads_border").getHeight());
        assertEquals(View.GONE, app.view("FBAdView").getVisibility());
        // With hide_ads set, the photos screen hides ads_border and the pager holds exactly one
        // page.
        PreferenceStore.setBoolean(context(), "hide_ads", true);
        app.click("Photos").waitForActivity(UserPhotosActivity.class);
        assertEquals(View.GONE, app.view("ads_border").getVisibility());
        assertEquals(1, ((ViewPager) app.view("pager")).getAdapter().getCount());
    }
}
