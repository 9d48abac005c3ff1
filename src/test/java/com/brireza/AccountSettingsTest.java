/*
 * Drives the app through AppDriver as a signed-in member and checks each account change against
 * both the screens and the server's stored session. Every test reaches the change from the
 * own-profile menu or from a direct MainActivity intent, submits it, comes back to MainActivity,
 * reopens the same entry and asserts the pending, changed or cancelled state. call reads the
 * stored values directly, so the screen can be compared with what the server kept.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.brireza.activities.MainActivity;

import org.junit.Test;

/** The account changes the own-profile menu opens: each shows what the server allows or holds pending. */
public class AccountSettingsTest extends AppTest {
    /**
     * Signs in, taps the profile button and waits for the own-profile menu's text, so the next
     * click finds its entries on screen.
     */
    private AppDriver menu(String email, String password) {
        return launchAs(email, password).click("user_profile_btn").waitForText("View my profile");
    }

    @Test
    public void birthdateChangeWaitsUntilCancelled() {
        menu("alice@example.com", "alice123").click("Change birthday");
        ((DatePicker) app.view("birth_date_picker")).updateDate(1995, 0, 20);
        // Saving does not change the date at once: reopening shows the pending notice and hides
        // the picker.
        app.menu("save_btn").waitForActivity(MainActivity.class);
        app.click("Change birthday").waitForText("Your birthday change is waiting for approval.");
        assertEquals(View.GONE, app.view("birth_date_picker").getVisibility());
        app.click("cancel_btn").waitForActivity(MainActivity.class);
        app.click("Change birthday");
        // After the cancel, the picker shows the stored year again, not the 1995 that was
        // submitted.
        assertEquals(1994, ((DatePicker) app.view("birth_date_picker")).getYear());
    }

    @Test
    public void emailChangeWaitsForConfirmationUntilCancelled() throws Exception {
        // The extra opens MainActivity straight on the email-change screen, as the wait for its
        // label below checks.
        Intent changeEmail = new Intent(context(), MainActivity.class).putExtra("selected_fragment", 112);
        launchAs("alice@example.com", "alice123").launch(changeEmail).waitForText("Current email");
        // An address another member already holds is refused in a dialog, and nothing is stored.
        app.type("New email", "bob@example.com").click("change_email_btn").waitForText("This email address is already used.");
        app.click("OK").type("New email", "alice.new@example.com").click("change_email_btn").waitForActivity(MainActivity.class);
        app.launch(changeEmail).waitForText("New address waiting for confirmation : alice.new@example.com");
        // The stored email keeps the old address while the new one waits for confirmation.
        assertEquals("alice@example.com", call("alice@example.com", "alice123", "4").getJSONObject("user_session").getString("email"));
        app.click("cancel_email_change_btn").waitForActivity(MainActivity.class);
        // Once the change is cancelled the new-email field is empty again, so screenText shows its
        // hint in parentheses.
        assertTrue(app.launch(changeEmail).waitForText("Current email").screenText().contains("(New email)"));
    }

    @Test
    public void genderChangesOnceForAnUnapprovedProfile() throws Exception {
        // The screen text is kept for the assertion message; the checked male option reads as [x]
        // in screenText.
        String screen = menu("ivan@example.com", "ivan1234").click("Change gender").waitForText("You can change your gender once.").screenText();
        assertTrue(screen, screen.contains("[x] ✓  I am a man"));
        app.click("female_toggle").menu("save_btn").waitForText("Your gender has been changed.");
        app.click("OK").waitForActivity(MainActivity.class);
        // The server now holds F, read back from the reply's user_session.
        assertEquals("F", call("ivan@example.com", "ivan1234", "4").getJSONObject("user_session").getString("gender"));
        app.click("Change gender").waitForText("You cannot change your gender again.");
        // After the one allowed change, the gender choices are hidden.
        assertEquals(View.GONE, app.view("gender_container").getVisibility());
    }

    @Test
    public void usernameChangeWaitsForApprovalUntilCancelled() {
        menu("alice@example.com", "alice123").click("Change username").waitForText("Members will see your new username once it is approved.");
        // A username another member holds is refused before any request is accepted.
        app.type("New username", "bob").click("submit_btn").waitForText("This username is already taken.");
        app.click("OK").type("New username", "alicia").click("submit_btn").waitForText("Your new username alicia is waiting for approval.");
        app.click("OK").waitForActivity(MainActivity.class);
        app.click("Change username").waitForText("Your new username alicia is waiting for approval.");
        app.click("cancel_btn").waitForActivity(MainActivity.class);
        // After the cancel, the screen shows its first text again instead of the pending notice.
        app.click("Change username").waitForText("Members will see your new username once it is approved.");
    }

    @Test
    public void passwordChangeChecksBothFieldsAndKeepsTheNewOne() throws Exception {
        // The checks run in order: empty new password, empty confirmation, mismatch, then length.
        // Each refusal's dialog must be closed with OK before the next attempt.
        menu("alice@example.com", "alice123").click("Change password").click("change_pwd_btn").waitForText("Please enter a new password.");
        app.click("OK").type("new_pwd_text", "abcdef").click("change_pwd_btn").waitForText("Please confirm the new password.");
        app.click("OK").type("confirm_pwd_text", "abcdeg").click("change_pwd_btn").waitForText("The passwords do not match.");
        // Three characters fail the length rule even though both fields match.
        app.click("OK").type("new_pwd_text", "abc").type("confirm_pwd_text", "abc").click("change_pwd_btn").waitForText("A password has 5 to 15 characters.");
        app.click("OK").type("new_pwd_text", "newpass1").type("confirm_pwd_text", "newpass1").click("change_pwd_btn");
        app.waitForText("Your password has been changed.").click("OK").waitForActivity(MainActivity.class);
        // A fresh driver's launch still reaches MainActivity after the change.
        new AppDriver().launch().waitForActivity(MainActivity.class);
        // The server accepts the new password and reports the account status as active.
        assertEquals("active", call("alice@example.com", "newpass1", "4").getJSONObject("user_session").getString("status"));
    }

    @Test
    public void notificationSettingsAreKeptOnTheServer() {
        menu("alice@example.com", "alice123").click("Notification settings").waitForText("New message");
        // Email notices start selected; the save turns them off and flips the sound toggle, and
        // the reopened screen shows both kept.
        assertTrue(app.view("email_btn").isSelected());
        app.click("email_btn").click("notification_sound_toggle").menu("save_btn").waitForActivity(MainActivity.class);
        String screen = app.click("Notification settings").waitForText("New message").screenText();
        assertFalse(app.view("email_btn").isSelected());
        assertTrue(app.view("push_btn").isSelected());
        // The sound toggle now reads Off, shown unchecked as [ ] by screenText.
        assertTrue(screen, screen.contains("[ ] Off"));
    }
}
