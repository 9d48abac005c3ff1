/*
 * Checks the app's start through the app driver and server it gets from AppTest: the splash screen
 * as launcher, the cookie notice that shows only until accepted, and the landing screen. The
 * landing screen must be reached even when the configuration request times out or the cookie text
 * request fails. The last test checks a deep link that opens its screen after a login with saved
 * credentials. Persisted state is written through SessionStore and AppUtils before app.launch, so
 * the start finds it already there.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brireza.activities.SplashActivity;
import com.brireza.activities.StartActivity;
import com.brireza.activities.UserProfileActivity;
import com.brireza.helper.AppUtils;
import com.brireza.session.SessionStore;

import org.junit.Test;

/** The start: launcher, configuration, cookie notice, landing screen and deep links. */
public class StartTest extends AppTest {
    @Test
    public void launcherIsTheSplashScreenWithItsLayout() {
        app.launch();
        assertTrue(app.current() instanceof SplashActivity);
        // android.R.id.content is the activity's content root, so its child 0 is the top view of
        // the layout the activity set.
        ViewGroup content = app.current().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
        assertTrue(app.screenText().contains(app.current().getString(R.string.app_name)));
    }

    @Test
    public void cookieNoticeIsAskedOnceThenTheLandingScreenShows() {
        app.launch().waitForText("We use cookies");
        app.click("Accept");
        app.waitForActivity(StartActivity.class);
        assertTrue(app.screenText().contains("Log in"));
        assertTrue(app.screenText().contains("Sign up"));

        // A second AppDriver launches the app anew. Only the acceptance persisted by the first
        // launch can keep the notice from showing this time.
        AppDriver again = new AppDriver().launch();
        again.waitForActivity(StartActivity.class);
        assertTrue(!again.screenText().contains("We use cookies"));
    }

    @Test
    public void configurationThatTimesOutStillGoesOnToTheLandingScreen() throws Exception {
        // Marks the cookie notice as accepted, so the start does not stop at it and only the
        // configuration request is under test.
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        // The web API answers nothing while the test holds it, so the request times out.
        synchronized (server) {
            app.launch();
            // The sleep stays inside the synchronized block, so the server is held for nine
            // seconds while the launched app waits for its answer.
            Thread.sleep(9_000);
        }
        app.waitForActivity(StartActivity.class);
    }

    @Test
    public void startGoesOnWhenTheCookieTextRequestFails() throws Exception {
        // The server has no cookie text to send, so it fails the request.
        serverData().remove("eu_cookies");
        // Reaching StartActivity is the whole check: the start must go on without the cookie text.
        app.launch().waitForActivity(StartActivity.class);
    }

    @Test
    public void deepLinkOpensItsScreenAfterTheStartLogsIn() {
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        // With the notice accepted and credentials saved, the start can log in by itself before it
        // follows the link.
        AppUtils.saveLoginCredentials(context(), "bob@example.com", "bob12345");
        // setClass aims the VIEW intent at SplashActivity, so the link enters through the normal
        // start.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/showprofile?id=1001"))
                .setClass(context(), SplashActivity.class));
        UserProfileActivity profile = app.waitForActivity(UserProfileActivity.class);
        // String.valueOf accepts the extra as either a String or a number; either way it must read
        // 1001.
        assertEquals("1001", String.valueOf(profile.getIntent().getExtras().get("user_id")));
    }
}
