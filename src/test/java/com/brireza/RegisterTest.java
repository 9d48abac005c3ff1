/*
 * Runs sign-up and account screens end to end: the three sign-up steps, Google, Facebook and Smart
 * Lock sign-in, email confirmation, profile verification and the info pages. Tests drive the
 * screens through AppDriver and then read the server's state back through call or the server
 * store. Outside sign-in services are controlled by the stubs.* system properties, which a test
 * sets before the screen starts and the After method clears. Several tests skip the landing screen
 * by saving login credentials and launching a sign-up step directly.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brireza.account.ApiCallback;
import com.brireza.account.SnapUploadTask;
import com.brireza.activities.AboutUsActivity;
import com.brireza.activities.ChangeEmailActivity;
import com.brireza.activities.ContactFilterActivity;
import com.brireza.activities.EmailValidationActivity;
import com.brireza.activities.LoginActivity;
import com.brireza.activities.MainActivity;
import com.brireza.activities.PhotosEditActivity;
import com.brireza.activities.ProfileEditActivity;
import com.brireza.activities.RegisterDoneActivity;
import com.brireza.activities.RegisterSecondStepActivity;
import com.brireza.activities.RegisterThirdStepActivity;
import com.brireza.activities.UnapprovedActivity;
import com.brireza.activities.UnapprovedMActivity;
import com.brireza.helper.AppUtils;
import com.brireza.helper.SessionManager;
import com.brireza.session.SessionStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.time.LocalDate;

import javax.imageio.ImageIO;


/** Sign-up in three steps, social sign-in, Smart Lock, email confirmation, verification and the info screens. */
public class RegisterTest extends AppTest {
    /**
     * The about text typed in step two, shared by the tests that fill that step.
     */
    private static final String ABOUT = "I like sailing, books and quiet evenings.";

    @After
    public void signOutOfTheSystem() {
        // These properties choose the account, password and phone the sign-in stubs return. They
        // are cleared so that they cannot carry into the next test.
        System.clearProperty("stubs.account");
        System.clearProperty("stubs.password");
        System.clearProperty("stubs.phone");
    }

    private AppDriver openLanding() {
        // The cookie choice is stored before launch, so the landing screen comes up ready for Sign
        // up or Log in.
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        return app.launch();
    }

    /** Continue, then the dialog must say the message; OK closes it. */
    private void continueExpecting(String message) {
        // Only the text from the "[dialog]" marker on is searched, so a message that also appears
        // on the screen behind the dialog cannot pass the check.
        String text = app.menu("continue_item").waitForText("[dialog]").screenText();
        assertTrue(text, text.substring(text.indexOf("[dialog]")).contains(message));
        app.click("OK");
    }

    @Test
    public void stepOneCreatesAnUnfilledMemberAndOpensStepTwo() throws Exception {
        openLanding().click("Sign up").click("register_email_btn").click("A woman")
                .type("email_edit_text", "zoe@example.com").type("password_edit_text", "zoe12345")
                .click("birthday_btn").click("OK").click("city_btn").click("Chicago").menu("continue_item");
        app.waitForActivity(RegisterSecondStepActivity.class);
        JSONObject reply = call("zoe@example.com", "zoe12345", "14");
        assertEquals("unfilled", reply.getJSONObject("user_session").getString("status"));
        JSONObject step1 = reply.getJSONObject("data").getJSONObject("unfilled_data");
        assertEquals("F 1980-01-01 US 12", step1.getString("gender") + " " + step1.getString("birth_date") + " "
                + step1.getString("country") + " " + step1.getString("city"));
    }

    @Test
    public void stepOneRefusesEachMissingOrInvalidFieldAndShowsTheServersRefusals() {
        openLanding().click("Sign up").click("register_email_btn");
        // The checks run in a fixed order, and each fix moves on to the next refusal: gender,
        // empty email, malformed email, short password, password equal to the email, birthday,
        // city. After those, the server's refusals are shown: an email already registered and an
        // age under 18.
        continueExpecting(context().getString(R.string.gender_req));
        app.click("A man");
        continueExpecting(context().getString(R.string.empty_email_error));
        app.type("email_edit_text", "zoe@example");
        continueExpecting(context().getString(R.string.field_invalid_email));
        app.type("email_edit_text", "zoe@example.com").type("password_edit_text", "zoe1");
        continueExpecting(context().getString(R.string.password_outrange));
        app.type("password_edit_text", "zoe@example.com");
        continueExpecting(context().getString(R.string.password_same_email));
        app.type("password_edit_text", "zoe12345");
        continueExpecting(context().getString(R.string.field_invalid_birthday));
        app.click("birthday_btn").click("OK");
        continueExpecting(context().getString(R.string.please_select_city));
        app.click("city_btn").click("Chicago").type("email_edit_text", "alice@example.com");
        continueExpecting("This email address is already registered.");
        app.type("email_edit_text", "zoe@example.com").click("birthday_btn");
        ((DatePickerDialog) app.dialog()).updateDate(LocalDate.now().getYear() - 17, 0, 1);
        // The year is set to this year minus 17 with month 0 and day 1, so the member turns 17 on
        // 1 January of this year. For this year Y the birth date is Y-17-01-01, which is under 18,
        // and the server refuses it.
        app.click("OK");
        continueExpecting("You must be 18 or older to join.");
    }

    @Test
    public void googleSignUpOfAnIncompleteMemberContinuesStepOneWithItsData() throws Exception {
        System.setProperty("stubs.account", "gina@example.com");
        // The existing incomplete Google account fills the form from its stored data. Seeing New
        // York shows the saved city was loaded.
        openLanding().click("Sign up").click("register_google_btn").click("continue_btn").waitForText("New York");
        app.click("city_btn").click("Chicago").menu("continue_item");
        app.waitForActivity(RegisterSecondStepActivity.class);
        JSONObject reply = call("gina@example.com", "gina1234", "14");
        // The new city is saved as 12, and the birth date stored earlier (1996-03-03) is kept.
        assertEquals("unfilled 12 1996-03-03", reply.getJSONObject("user_session").getString("status") + " "
                + reply.getJSONObject("data").getJSONObject("unfilled_data").getString("city") + " "
                + reply.getJSONObject("data").getJSONObject("unfilled_data").getString("birth_date"));
    }

    @Test
    public void googleSignUpOfANewAccountCreatesTheMemberAndGoesOnToStepTwo() throws Exception {
        System.setProperty("stubs.account", "nina@example.com");
        openLanding().click("Sign up").click("register_google_btn").click("continue_btn").waitForText("Birthday");
        // A Google sign-up takes email and password from the account, so neither field is shown.
        assertFalse(app.view("email_edit_text").isShown() || app.view("password_edit_text").isShown());
        app.click("A woman").click("birthday_btn").click("OK").click("city_btn").click("Chicago").menu("continue_item");
        app.waitForActivity(RegisterSecondStepActivity.class);
        JSONObject m = server.store.byEmail("nina@example.com");
        assertEquals("unfilled F 1980-01-01 12", m.getString("status") + " " + m.getString("gender") + " "
                + m.getString("birth_date") + " " + m.getString("city"));
    }

    @Test
    public void stepTwoSavesTheProfileAndOpensThePhotos() throws Exception {
        // The stored credentials let the second step start directly, without going through the
        // landing screen.
        AppUtils.saveLoginCredentials(context(), "gina@example.com", "gina1234");
        app.launch(new Intent(context(), RegisterSecondStepActivity.class)).waitForText("Origin");
        app.type("username_edit_txt", "ginny").type("headline_txt", "Sunny days").type("about_txt", ABOUT)
                .click("Origin").click("British").click("Marital status").click("Single").menu("continue_item");
        app.waitForActivity(RegisterThirdStepActivity.class);
        JSONObject reply = call("gina@example.com", "gina1234", "55", "registering", "0");
        assertEquals("unapproved", reply.getJSONObject("user_session").getString("status"));
        JSONObject data = reply.getJSONObject("data");
        // Question 48 in the reply holds the Origin answer, British.
        assertEquals("ginny Sunny days British", data.getJSONObject("user_data").getString("username") + " "
                + data.getJSONObject("user_data").getString("profile_title") + " "
                + data.getJSONObject("user").getJSONObject("48").getString("userpref_text"));
    }

    @Test
    public void stepTwoMarksUnansweredMandatoryQuestionsAndShowsATakenUsername() {
        AppUtils.saveLoginCredentials(context(), "gina@example.com", "gina1234");
        app.launch(new Intent(context(), RegisterSecondStepActivity.class)).waitForText("Origin");
        // A two-letter username is refused before the questions are checked.
        app.type("username_edit_txt", "gi").type("headline_txt", "Sunny days").type("about_txt", ABOUT);
        continueExpecting(context().getString(R.string.username_req));
        app.type("username_edit_txt", "alice").click("Marital status").click("Single");
        continueExpecting(context().getString(R.string.fields_required_not_selected));
        // After the refusal, unanswered mandatory rows are drawn in red. Origin must be marked and
        // the answered Marital status must not.
        String marked = rowsIn(context().getColor(R.color.red_color));
        assertTrue(marked, marked.contains("Origin") && !marked.contains("Marital status"));
        app.click("Origin").click("American");
        // Once every field passes locally, the server's refusal of a taken username is shown as it
        // was sent.
        continueExpecting("The username alice is already taken.");
    }

    @Test
    public void stepTwoShowsAnAnswerOnItsOwnRowWhenTheServerOmitsAQuestion() throws Exception {
        omitQuestion("3");
        AppUtils.saveLoginCredentials(context(), "gina@example.com", "gina1234");
        app.launch(new Intent(context(), RegisterSecondStepActivity.class)).waitForText("Origin");
        app.type("username_edit_txt", "ginny").type("headline_txt", "Sunny days").type("about_txt", ABOUT);
        // The question is removed before the screen starts, so its reply comes without it. The
        // chosen answer must still show under its own row.
        assertTrue(app.click("Marital status").click("Single").screenText().contains("Marital status\n- Single"));
    }

    /** Takes a profile question out of the web API stand-in's data, so its replies leave it out. */
    private void omitQuestion(String id) throws Exception {
        serverData().getJSONObject("questions").remove(id);
    }

    /** The names of the question rows shown in a colour. */
    private String rowsIn(int colour) {
        // Rows without an item_name view are skipped. Matching names are joined with no separator,
        // which is enough for the contains checks made on the result.
        ViewGroup list = (ViewGroup) app.view("info_list_container");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_name);
            if (name != null && name.getCurrentTextColor() == colour) names.append(name.getText());
        }
        return names.toString();
    }

    @Test
    public void photosUploadMakeMainDeleteAndVisibility() throws Exception {
        openAlicesPhotosAndPickAnImage();
        // The star is taken off to get the plain ids. The check then requires three photos with
        // the first one starred as main.
        String[] ids = photos().replace("*", "").split(" ");
        assertEquals(ids[0] + "* " + ids[1] + " " + ids[2], photos());
        // Make main, then deleting and confirming, must leave the second photo as main and the
        // first one gone. The visibility toggle then makes the server return fav_option 0.
        app.click("Make main").click("Delete").click("Yes").click("photos_visability_toggle");
        assertEquals(ids[1] + "* " + ids[2], photos());
        assertEquals(0, call("alice@example.com", "alice123", "50").getJSONObject("data").getInt("fav_option"));
    }

    @Test
    public void uploadSendsAStreamThatHasNothingAvailableAtFirst() throws Exception {
        openAlicesPhotos();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The first stream is empty, so the combined stream starts out with nothing available. The
        // upload must read on to the JPEG, and three photos afterwards show it was added.
        new SnapUploadTask((ApiCallback) app.current(), new SequenceInputStream(new ByteArrayInputStream(new byte[0]),
                new ByteArrayInputStream(jpeg.toByteArray()))).execute();
        app.settle();
        assertEquals(3, photos().split(" ").length);
    }

    @Test
    public void aPickedImageThatCannotBeReadUploadsNothing() throws Exception {
        openAlicesPhotosAndPickAnImage();
        String uploaded = photos();
        // The file is never written. Picking it must upload nothing and leave the photo list as it
        // was. Permission was already granted by the first pick, so it is not asked again.
        app.click("gallery_btn").pickImage(new File(context().getCacheDir(), "gone.png"));
        assertEquals(uploaded, photos());
    }

    /** Alice's photos screen, as she opens it. */
    private void openAlicesPhotos() {
        AppUtils.saveLoginCredentials(context(), "alice@example.com", "alice123");
        app.launch(new Intent(context(), PhotosEditActivity.class)).waitForText("Make main");
    }

    /** Alice's photos screen, and a new image picked from the gallery and uploaded. */
    private void openAlicesPhotosAndPickAnImage() throws Exception {
        openAlicesPhotos();
        File image = new File(context().getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
        // Granting the permission lets the gallery pick go on, and the picked PNG is uploaded at
        // once.
        app.click("gallery_btn").answerPermissions(true).pickImage(image);
    }

    /** Alice's photos on the server, the main one starred. */
    private String photos() throws Exception {
        JSONArray snaps = call("alice@example.com", "alice123", "50").getJSONObject("data").getJSONArray("snaps");
        StringBuilder text = new StringBuilder();
        // Builds a space-separated list of the photos in server order, with a star after the one
        // whose default_pic is true.
        for (int i = 0; i < snaps.length(); i++)
            text.append(i > 0 ? " " : "").append(snaps.getJSONObject(i).getString("")).append(snaps.getJSONObject(i).getBoolean("default_pic") ? "*" : "");
        return text.toString();
    }

    @Test
    public void stepThreeGoesOnToTheContactFilterTheConfirmationOrTheEnd() {
        launchAs("bob@example.com", "bob12345");
        // With nothing else set, Continue on step three leads to email confirmation. Each later
        // case adds one setting and comes back to the same screen.
        app.launch(new Intent(context(), RegisterThirdStepActivity.class)).waitForText("Main photo").menu("continue_item");
        app.waitForActivity(EmailValidationActivity.class);
        app.back();
        SessionManager.setSocialLogin(context(), true);
        app.menu("continue_item").waitForActivity(RegisterDoneActivity.class);
        app.back();
        // With both a social sign-in and gender F set, the contact filter wins, so the gender
        // check comes before the social one.
        SessionStore.saveSessionValue(context(), "gender", "F");
        app.menu("continue_item").waitForActivity(ContactFilterActivity.class);
    }

    @Test
    public void emailConfirmationResendsOpensChangeEmailAndFinishesAtHome() {
        launchAs("emma@example.com", "emma1234");
        app.launch(new Intent(context(), EmailValidationActivity.class).putExtra("is_register", true)).waitForText("emma@example.com");
        app.click("resend_email_btn").waitForText(context().getString(R.string.conflink_resent));
        app.click("OK");
        // After one resend the button stays disabled.
        assertFalse(app.view("resend_email_btn").isEnabled());
        app.click("change_email_btn").waitForActivity(ChangeEmailActivity.class);
        app.back().menu("continue_item").waitForActivity(RegisterDoneActivity.class);
        app.click("home_btn").waitForActivity(MainActivity.class);
    }

    @Test
    public void facebookLoginCancelsWithoutAnAccountAndLogsInTheTokensMember() {
        openLanding().click("Log in").click("login_fb_btn");
        // With no stub account, Facebook sign-in cancels and the login screen stays open.
        assertTrue(app.current() instanceof LoginActivity);
        System.setProperty("stubs.account", "bob@example.com");
        app.click("login_fb_btn").waitForActivity(MainActivity.class);
        // With an account set, the stubbed Facebook token signs in the member it names.
        assertEquals("bob@example.com", SessionManager.getEmail(context()));
    }

    @Test
    public void smartLockCredentialLogsInAtFirstStart() {
        System.setProperty("stubs.account", "david@example.com");
        System.setProperty("stubs.password", "david123");
        // The stub returns a saved credential at first start, so landing goes straight to the main
        // screen without any input.
        openLanding().waitForActivity(MainActivity.class);
        assertEquals("david@example.com", SessionManager.getEmail(context()));
    }

    @Test
    public void verificationWithFacebookAndPhoneShowsTheServersMessages() {
        System.setProperty("stubs.account", "alice@example.com");
        System.setProperty("stubs.phone", "+15550100");
        launchAs("alice@example.com", "alice123").click("user_profile_btn").click("Verify profile").waitForText("Verify");
        app.click("fbVerify").waitForText("Your profile is verified with Facebook.");
        app.click("OK").click("phoneVerify").waitForText("Your phone number +15550100 is verified.");
        // After both verifications the profile shows both states, with the verified phone number.
        assertTrue(app.click("OK").screenText().contains("Verified with Facebook\nVerified\n+15550100"));
    }

    @Test
    public void phoneVerificationEndsInTheScreenRecreatedMeanwhile() {
        System.setProperty("stubs.account", "alice@example.com");
        System.setProperty("stubs.phone", "+15550100");
        launchAs("alice@example.com", "alice123").click("user_profile_btn").click("Verify profile").waitForText("Verify");
        // The activity is recreated while the phone verification is still running. Its result must
        // show on the new screen.
        app.view("phoneVerify").performClick();
        app.current().recreate();
        app.waitForText("Your phone number +15550100 is verified.");
    }

    @Test
    public void aboutTermsPrivacyAndUnapprovedScreensOpenTheirPages() {
        launchAs("bob@example.com", "bob12345");
        app.launch(new Intent(context(), AboutUsActivity.class)).click("terms_of_use_btn");
        // The terms and the privacy policy are local asset pages loaded into the web view.
        assertEquals("file:///android_asset/TermsOfUse.html", shadowOf((WebView) app.view("web_view")).getLastLoadedUrl());
        app.back().click("privacy_btn");
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf((WebView) app.view("web_view")).getLastLoadedUrl());
        app.back().click("terms_of_use_simple_btn").waitForText("Brireza is for adults");
        // Both unapproved screens are opened with an Intent. Each one's buttons must reach the
        // photo and profile editors.
        app.launch(new Intent(context(), UnapprovedMActivity.class)).click("photos_btn").waitForActivity(PhotosEditActivity.class);
        app.back().click("edit_profile_btn").waitForActivity(ProfileEditActivity.class);
        app.launch(new Intent(context(), UnapprovedActivity.class)).click("edit_profile_btn").waitForActivity(ProfileEditActivity.class);
    }
}
