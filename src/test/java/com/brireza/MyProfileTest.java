/*
 * Tests for the own-profile menu reached through user_profile_btn and the screens its rows open.
 * menu logs in and waits for the "View my profile" row, so every test starts on a drawn menu;
 * session reads the member's session through API call "4" so the server side can be checked. Tests
 * click rows and then check the activity that opens, the session values, or what a later launch
 * shows. endProfileAndLogInAgain chains the end-profile confirmation, the done screen, the start
 * screen and a fresh login, so the deactivate and delete tests differ only in the row clicked and
 * the expected result.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brireza.activities.ChangeBirthdateActivity;
import com.brireza.activities.DeactivateActivity;
import com.brireza.activities.DeactivateDoneActivity;
import com.brireza.activities.DeactivatedLoginActivity;
import com.brireza.activities.MainActivity;
import com.brireza.activities.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The own-profile menu (MyProfileFragment) and the jobs it runs itself or ends the profile with. */
public class MyProfileTest extends AppTest {
    private AppDriver menu(String email, String password) {
        return launchAs(email, password).click("user_profile_btn").waitForText("View my profile");
    }

    /** The member's session as the web API sends it. */
    private JSONObject session(String email, String password) throws Exception {
        return call(email, password, "4").getJSONObject("user_session");
    }

    @Test
    public void menuShowsTheMembersRowsAndOpensThem() throws Exception {
        String screen = menu("alice@example.com", "alice123").screenText();
        // Alice's menu has the verify and contact rows but no row for changing gender.
        assertTrue(screen, screen.contains("Verify profile") && screen.contains("Who can contact me") && !screen.contains("Change gender"));
        app.click("Change birthday").waitForActivity(ChangeBirthdateActivity.class);
        app.back().click("Share");
        // Share starts a chooser, and the intent it wraps is read back from the started activity's
        // EXTRA_INTENT.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Meet new people: market://details?id=com.brireza", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void visibilityToggleHidesTheMemberFromOthers() throws Exception {
        menu("alice@example.com", "alice123").click("visability_toggle");
        // Bob's online_count is taken while alice is hidden, giving the baseline; when she shows
        // again it must be one higher, e.g. 3 becomes 4.
        int online = session("bob@example.com", "bob12345").getInt("online_count");
        assertEquals("0", session("alice@example.com", "alice123").getString("active"));
        assertEquals(View.VISIBLE, app.view("user_is_hidden").getVisibility());
        // Reopening the menu shows the visibility toggle in its off state.
        assertTrue(app.click("user_profile_btn").waitForText("View my profile").screenText().contains("[ ] Off"));
        app.click("visability_toggle");
        assertEquals(online + 1, session("bob@example.com", "bob12345").getInt("online_count"));
        assertEquals(View.GONE, app.view("user_is_hidden").getVisibility());
    }

    @Test
    public void signOutConfirmsThenTheNextStartStaysOut() {
        menu("alice@example.com", "alice123").click("Sign out").waitForText("Sign out now?");
        app.click("Sign out").waitForActivity(StartActivity.class);
        // A fresh AppDriver starting the app lands on the Sign up screen, so signing out left no
        // login that a restart would reuse.
        assertTrue(new AppDriver().launch().waitForText("Sign up").current() instanceof StartActivity);
    }

    /** Bob ends his profile from the menu row, then logs in again from the done screen. */
    private AppDriver endProfileAndLogInAgain(String row) {
        // Clicking the row opens a confirmation screen, and its deactivate_btn ends the profile.
        menu("bob@example.com", "bob12345").click(row).click("deactivate_btn");
        app.waitForActivity(DeactivateDoneActivity.class);
        app.click("login_btn").waitForActivity(StartActivity.class);
        return app.click("Log in").type("Email", "bob@example.com").type("Password", "bob12345").click("Log in");
    }

    @Test
    public void deactivateEndsInTheDoneScreenAndTheLoginGate() throws Exception {
        // A deactivated profile can still log in, but it is routed to DeactivatedLoginActivity.
        endProfileAndLogInAgain("Deactivate profile").waitForActivity(DeactivatedLoginActivity.class);
    }

    @Test
    public void deleteEndsTheProfileSoItCannotLogIn() throws Exception {
        // A deleted profile is rejected with the same message as wrong credentials.
        endProfileAndLogInAgain("Delete profile").waitForText("Wrong email or password.");
    }

    @Test
    public void deleteIsRefusedOnceThePasswordChangedElsewhere() throws Exception {
        menu("bob@example.com", "bob12345");
        // The password is changed through the API while the app still holds the old one, so the
        // deletion is refused and the user stays on DeactivateActivity.
        call("bob@example.com", "bob12345", "8", "txtnewpwd", "bobnew123", "txtconpwd", "bobnew123");
        app.click("Delete profile").click("deactivate_btn").waitForText("The password is not correct.");
        assertTrue(app.current() instanceof DeactivateActivity);
    }

    @Test
    public void contactUsNeedsACommentAndKeepsIt() throws Exception {
        // Sending with an empty comment shows an error dialog; after OK and a typed comment the
        // send succeeds and the app returns to MainActivity.
        menu("alice@example.com", "alice123").click("Contact us").click("send_btn").waitForText("Please write your message.");
        app.click("OK").type("comment_edit_txt", "Lovely app").click("send_btn").waitForText("Thank you for your message.");
        app.click("OK").waitForActivity(MainActivity.class);
    }

    @Test
    public void editProfileSavesEachFieldForTheNextOpen() {
        menu("alice@example.com", "alice123").click("Edit profile").waitForText("Religious values");
        app.type("headline_txt", "Music and mountains").type("about_txt", "I teach piano and spend my weekends in the mountains.");
        // Choosing Canada resets the city to its prompt, so City must be picked again from the
        // Canadian list.
        app.click("Looking for").click("Men and women").click("Country").click("Canada").waitForText("- Please select your city");
        // Spanish is added to the languages already set, giving "English, French, Spanish" on the
        // next open.
        app.click("City").waitForText("Montreal").click("Montreal").click("Languages").click("Spanish").menu("save_btn");
        app.click("Smoking").click("Sometimes").waitForText("- Sometimes").menu("save_btn").waitForActivity(MainActivity.class);
        // Reopening the editor checks that each edited field kept its new value after saving.
        String screen = app.click("Edit profile").waitForText("Religious values").screenText();
        for (String shown : new String[]{"Music and mountains", "I teach piano and spend my weekends in the mountains.",
                "- Men and women", "- Canada", "- Montreal", "- English, French, Spanish", "- Sometimes"})
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
    }

    @Test
    public void editProfileAsksForALongerAboutAndTheMandatoryAnswers() {
        menu("ivan@example.com", "ivan1234").click("Edit profile").waitForText("Religious values");
        // "Hello" has 5 characters, under the 25 needed; the next text has 41, so the save gets
        // past the length check and stops at the unanswered mandatory questions.
        app.type("about_txt", "Hello").menu("save_btn").waitForText("About me needs at least 25 characters.");
        app.click("OK").type("about_txt", "Waiting for approval, then happy to chat.").menu("save_btn");
        app.waitForText("Please answer the questions marked in red.");
    }

    @Test
    public void maritalChangeWaitsForApprovalUntilCancelled() {
        // The first change goes to approval: the editor keeps showing "- Single" and says the
        // change is waiting, and cancel_btn withdraws it so the status can be changed again.
        menu("alice@example.com", "alice123").click("Edit profile").click("Marital status").waitForText("You can change your relationship status once.");
        app.click("Divorced").waitForText("- Divorced").menu("save_btn").waitForActivity(MainActivity.class);
        app.click("Edit profile").waitForText("- Single").click("Marital status").waitForText("Your relationship status change is waiting for approval.");
        app.click("cancel_btn").waitForText("- Single").click("Marital status").waitForText("You can change your relationship status once.");
    }
}
