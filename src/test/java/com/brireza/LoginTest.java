/*
 * Drives login from the start screen and checks where each kind of account lands. A complete
 * member reaches the main screen with the email stored under userEmail, while an incomplete
 * sign-up and a deactivated profile each get their own gate. A wrong password stays on the login
 * screen with nothing stored. openLogin sets the same cookie flag as launchAs but stores no
 * credentials, so the start screen shows instead of an automatic login. Loss of connection is
 * simulated by clearing the shadow's active network and broadcasting the change.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;

import com.brireza.activities.DeactivatedLoginActivity;
import com.brireza.activities.ForgotPasswordActivity;
import com.brireza.activities.LoginActivity;
import com.brireza.activities.LoginIncompleteActivity;
import com.brireza.activities.MainActivity;
import com.brireza.activities.NoConnectionActivity;
import com.brireza.activities.StartActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.PreferenceStore;
import com.brireza.session.SessionStore;

import org.junit.Test;

/** Email login, the gates for incomplete and deactivated profiles, the password reminder, logout, no connection. */
public class LoginTest extends AppTest {
    private void openLogin() {
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        app.launch().waitForActivity(StartActivity.class);
        app.click("Log in");
        app.waitForActivity(LoginActivity.class);
    }

    private void logIn(String email, String password) {
        app.type("Email", email).type("Password", password).click("login_btn");
    }

    @Test
    public void loginOpensMainAndTheNextStartLogsInByItself() {
        openLogin();
        logIn("alice@example.com", "alice123");
        app.waitForActivity(MainActivity.class);
        // userEmail is written only after a successful login; the wrong-password and logout tests
        // check that it stays or becomes null.
        assertEquals("alice@example.com", PreferenceStore.getString(context(), "userEmail", null));

        // A second, fresh driver starts the app from scratch. Reaching MainActivity without typing
        // anything shows that the credentials saved by this login are reused.
        new AppDriver().launch().waitForActivity(MainActivity.class);
    }

    @Test
    public void loginOpenedWithoutExtrasLogsInTheEnteredMemberNotAStoredOne() {
        // Bob's stored login must not override what is typed when the screen is opened with a
        // plain intent.
        AppUtils.saveLoginCredentials(context(), "bob@example.com", "bob12345");
        app.launch(new Intent(context(), LoginActivity.class)).waitForActivity(LoginActivity.class);
        logIn("alice@example.com", "alice123");
        app.waitForActivity(MainActivity.class);
        assertEquals("alice@example.com", PreferenceStore.getString(context(), "userEmail", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheirDialogs() {
        openLogin();
        // Tapping login with both fields empty shows a dialog, and OK dismisses it so that the
        // typing that follows reaches the form.
        app.click("login_btn");
        assertTrue(app.dialog() != null);
        app.click("OK");
        logIn("alice@example.com", "nope");
        // The message comes from the server's reply, not from the app's own strings.
        app.waitForText("Wrong email or password.");
        assertTrue(app.current() instanceof LoginActivity);
        assertNull(PreferenceStore.getString(context(), "userEmail", null));
    }

    @Test
    public void incompleteSignupGoesToItsGateAndSignsOut() {
        openLogin();
        logIn("gina@example.com", "gina1234");
        app.waitForActivity(LoginIncompleteActivity.class);
        // Logging out from the gate clears the stored email and returns to the start screen.
        app.click("logout_btn");
        app.waitForActivity(StartActivity.class);
        assertNull(PreferenceStore.getString(context(), "userEmail", null));
    }

    @Test
    public void deactivatedProfileIsActivatedFromItsGate() throws Exception {
        openLogin();
        logIn("hugo@example.com", "hugo1234");
        app.waitForActivity(DeactivatedLoginActivity.class);
        app.click("activate_btn");
        app.waitForActivity(MainActivity.class);
        // The activate button changes hugo's status in the server's records, which are read here
        // straight from the store.
        assertEquals("active", server.store.byEmail("hugo@example.com").getString("status"));
    }

    @Test
    public void passwordReminderChecksTheAddressAndTellsItWasSent() throws Exception {
        openLogin();
        app.click("forgot_pwd_btn");
        app.waitForActivity(ForgotPasswordActivity.class);
        // A malformed address is rejected on the device, with a message that mentions a valid
        // email.
        app.type("Email", "nobody").click("Send");
        assertTrue(app.screenText().contains("valid email"));
        // zed is unknown to the server, which answers with its own message. Bob's address then
        // marks password_reminder_sent on his record.
        app.click("OK").type("Email", "zed@example.com").click("Send").waitForText("No member uses this email address.");
        app.click("OK").type("Email", "bob@example.com").click("Send").waitForText("We have sent you an email");
        assertTrue(server.store.byEmail("bob@example.com").has("password_reminder_sent"));
        app.click("OK");
        // Dismissing the success dialog closes the reminder screen and returns to login.
        assertTrue(app.current() instanceof LoginActivity);
    }

    @Test
    public void lostConnectionShowsItsScreenUntilTheConnectionIsBack() {
        launchAs("bob@example.com", "bob12345");
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later, because null is set next.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitForActivity(NoConnectionActivity.class);
        app.click("try_again_btn");
        // Retrying while still offline keeps the no-connection screen.
        assertTrue(app.current() instanceof NoConnectionActivity);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.click("try_again_btn");
        // Once the network is back, a single retry returns to the main screen.
        assertTrue(app.current() instanceof MainActivity);
        assertFalse(app.screenText().contains("NoConnection"));
    }
}
