/*
 * Covers the main activity's drawer, back confirmation, home grid and banners, and how links
 * opened through the splash screen route to lists, profiles and email confirmation. Relations are
 * seeded in server.store before launchAs, so the screen shows them as it opens. screenText starts
 * with the bracketed activity name followed by the toolbar title, and the startsWith checks use
 * this to tell which list is shown. Member ids 1001 to 1005 are alice, bob, chloe, david and emma.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.brireza.activities.EmailValidationActivity;
import com.brireza.activities.SplashActivity;
import com.brireza.activities.UnapprovedMActivity;
import com.brireza.activities.UserProfileActivity;

import org.junit.Test;

/** The main screen: drawer, start routing by link, home grid and the email confirmation link. */
public class MainScreenTest extends AppTest {
    private void openLink(String path) {
        // setClass sends the view intent straight to SplashActivity, whose routing is under test,
        // rather than resolving it through an intent filter.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl + path)).setClass(context(), SplashActivity.class));
    }

    @Test
    public void drawerShowsMemberAndCountsAndOpensRows() throws Exception {
        // The first member is the viewer, so bob viewing alice gives her drawer the count 1 after
        // Who viewed me.
        server.store.relate("view", server.store.member(1002), server.store.member(1001));
        launchAs("alice@example.com", "alice123").menu("android:home");
        String drawer = app.screenText();
        assertTrue(drawer, drawer.contains("alice\nMy profile\nHome\nInbox\nWho viewed me\n1\n"));
        // Alice is not hidden, so the Hidden mark is absent; farid, in the next test, has it.
        assertFalse(drawer, drawer.contains("Hidden"));
        app.click("Newest members");
        assertTrue(app.screenText(), app.screenText().startsWith("[MainActivity] Newest members"));
        app.menu("android:home").click("My profile");
        // Drawer rows switch the list inside MainActivity rather than opening a new activity.
        assertTrue(app.screenText(), app.screenText().startsWith("[MainActivity] My profile"));
    }

    @Test
    public void drawerMarksHiddenMember() throws Exception {
        launchAs("farid@example.com", "farid123").menu("android:home");
        assertTrue(app.screenText(), app.screenText().contains("farid\nHidden\n"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        launchAs("alice@example.com", "alice123").back();
        // The first back press shows a confirmation dialog. No keeps the activity, and Yes
        // finishes it so that no activity is left current.
        assertTrue(app.screenText(), app.screenText().contains("Leave Brireza?"));
        app.click("No");
        assertFalse(app.current().isFinishing());
        app.back().click("Yes");
        assertNull(app.current());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        launchAs("alice@example.com", "alice123");
        openLink("/listviews");
        assertTrue(app.screenText(), app.screenText().startsWith("[MainActivity] Who viewed me"));
        openLink("/watchingmeprofiles");
        assertTrue(app.screenText(), app.screenText().startsWith("[MainActivity] Who favourited me"));
        openLink("/onlineusers");
        assertTrue(app.screenText(), app.screenText().startsWith("[MainActivity] Recently online"));
        openLink("/showprofile?id=1003");
        // The id query parameter becomes the user_id long extra of the profile screen.
        assertEquals(1003, app.waitForActivity(UserProfileActivity.class).getIntent().getLongExtra("user_id", 0));
    }

    @Test
    public void homeGridShowsMembersAndOpensProfile() throws Exception {
        String home = launchAs("alice@example.com", "alice123").screenText();
        // Each card shows the name, then age with city, then country. Farid, gina and hugo are
        // left out of alice's grid.
        assertTrue(home, home.contains("bob\n36, Chicago\nUnited States\n") && home.contains("david\n"));
        assertFalse(home, home.contains("farid") || home.contains("gina") || home.contains("hugo"));
        // The first card's details text spans exactly two lines: age and city on one, country on
        // the other.
        assertEquals(2, ((TextView) ((GridView) app.view("users_grid_view")).getChildAt(0).findViewById(R.id.user_details)).getLineCount());
        // Neither banner is shown for alice.
        assertFalse(app.view("profile_approval_notification").isShown() || app.view("mail_validate_notification").isShown());
        app.click("bob");
        assertEquals(1002, app.waitForActivity(UserProfileActivity.class).getIntent().getLongExtra("user_id", 0));
    }

    @Test
    public void bannersOfAnUnapprovedMemberOpenTheirScreens() throws Exception {
        // Changed before login, so the main screen treats ivan's email as unvalidated.
        server.store.byEmail("ivan@example.com").put("email_validated", "0");
        String home = launchAs("ivan@example.com", "ivan1234").screenText();
        assertTrue(home, home.contains(context().getString(R.string.did_not_validate_email)) && app.view("profile_approval_notification").isShown());
        app.click("mail_validate_notification").waitForActivity(EmailValidationActivity.class);
        app.back().click("profile_approval_notification").waitForActivity(UnapprovedMActivity.class);
        // Opened on its own, with no extras, it shows the address to confirm as well.
        app.launch(new Intent(context(), EmailValidationActivity.class)).waitForText("ivan@example.com");
    }

    @Test
    public void confirmationLinkConfirmsEmailOnce() throws Exception {
        launchAs("emma@example.com", "emma1234");
        // The store computes confCode for emma, 1005, so the link carries a code the server
        // accepts.
        openLink("/signup_validate_post?confcode=" + server.store.confCode(server.store.member(1005)));
        app.waitForText("Thank you, your email address is confirmed.").click("OK");
        assertEquals("1", server.store.member(1005).getString("email_validated"));
        app.menu("android:home").click("Home");
        // Going back home shows no dialog, so the confirmation message is not shown a second time.
        assertNull(app.dialog());
        assertEquals("This confirmation link is not valid.",
                call("bob@example.com", "bob12345", "200", "confCode", "x").getJSONObject("data").getString("confCode_msg"));
    }
}
