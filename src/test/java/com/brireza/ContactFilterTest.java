/*
 * Checks the contact filter both through its screens and through the web API. A filter is built by
 * tapping, saved and shown again, then tested by having other members try to message alice.
 * mayWrite sends action 33 as another member with id 1001 and msg Hello, and returns the reply's
 * success flag, so each rule is judged by who may still write. save posts action 221 as alice,
 * with the filter type fixed at 2 and the given rule fields after it.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brireza.activities.ContactFilterActivity;
import com.brireza.activities.ContactFilterAgeSelectActivity;
import com.brireza.activities.ContactFilterCountryActivity;
import com.brireza.activities.EmailValidationActivity;
import com.brireza.activities.MainActivity;

import org.junit.Test;

public class ContactFilterTest extends AppTest {
    private AppDriver openFilter(boolean register) {
        launchAs("alice@example.com", "alice123");
        // is_register decides where saving leads: false returns to the main screen and true goes
        // on to email validation. Waiting for Everyone makes sure the options have loaded.
        return app.launch(new Intent(context(), ContactFilterActivity.class).putExtra("is_register", register)).waitForText("Everyone");
    }

    private boolean mayWrite(String email, String password) throws Exception {
        return call(email, password, "33", "id", "1001", "msg", "Hello").getBoolean("success");
    }

    private void save(String... pairs) throws Exception {
        // The two extra slots hold the type pair at the front. For example,
        // save("filter_data[onlyPhoto]", "1") sends filter_data[type], 2, filter_data[onlyPhoto],
        // 1.
        String[] all = new String[pairs.length + 2];
        all[0] = "filter_data[type]";
        all[1] = "2";
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        call("alice@example.com", "alice123", "221", all);
    }

    @Test
    public void customFilterIsSavedShownAgainAndDecidesWhoMayWrite() throws Exception {
        openFilter(false).click("Only members I choose").click("Not older than any years").click("5");
        // Each sub-picker is confirmed with its own save_btn before returning to the filter
        // screen, and the last save then closes the filter itself.
        app.click("Only with photo").click("Countries").click("United States").menu("save_btn");
        app.click("Marital status").click("Divorced").menu("save_btn");
        app.menu("save_btn").waitForActivity(MainActivity.class);
        // A fresh screen must show the saved choices, with the age rule reworded as Not older than
        // 5 years.
        app.launch(new Intent(context(), ContactFilterActivity.class).putExtra("is_register", false)).waitForText("Not older than 5 years");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Countries\nUnited States") && screen.contains("Marital status\nDivorced")
                && app.view("filter_constrains_list").isShown());
        // With this filter, bob may still write to alice but david may not.
        assertTrue(mayWrite("bob@example.com", "bob12345"));
        assertEquals(false, mayWrite("david@example.com", "david123"));
    }

    @Test
    public void afterSignUpSavingGoesOnToEmailValidation() throws Exception {
        openFilter(true).click("Everyone").menu("save_btn").waitForActivity(EmailValidationActivity.class);
    }

    @Test
    public void pickersOpenedWithoutAnEarlierChoiceShowTheirListsAndBackCancels() {
        launchAs("alice@example.com", "alice123");
        Activity age = app.launch(new Intent(context(), ContactFilterAgeSelectActivity.class).putExtra("mode", 0)).waitForText("any").current();
        app.back();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(age).getResultCode());
        // options_list is a JSON array of one-key objects, each mapping a country code to a name,
        // and the name is what the list shows.
        app.launch(new Intent(context(), ContactFilterCountryActivity.class).putExtra("options_list", "[{\"US\":\"United States\"}]"));
        app.waitForText("United States");
    }

    @Test
    public void eachRuleOfTheFilterKeepsOutWhomItShould() throws Exception {
        // Before any filter is saved, chloe may write; this is the baseline the later rules are
        // measured against.
        assertTrue(mayWrite("chloe@example.com", "chloe123"));
        call("alice@example.com", "alice123", "221", "filter_data[type]", "0");
        assertEquals(false, mayWrite("emma@example.com", "emma1234"));
        assertTrue(mayWrite("bob@example.com", "bob12345"));
        save("filter_data[ageLess]", "2", "filter_data[ageMore]", "5");
        assertEquals(false, mayWrite("emma@example.com", "emma1234"));
        assertEquals(false, mayWrite("david@example.com", "david123"));
        assertTrue(mayWrite("bob@example.com", "bob12345"));
        save("filter_data[onlyPhoto]", "1");
        assertEquals(false, mayWrite("chloe@example.com", "chloe123"));
        // After this save, bob is turned away and david is let in, although the age rule saved
        // earlier kept david out. Each save therefore replaces the earlier rules rather than
        // adding to them.
        save("filter_data[countries][0]", "GB", "filter_data[questions][1][]", "3");
        assertEquals(false, mayWrite("bob@example.com", "bob12345"));
        assertTrue(mayWrite("david@example.com", "david123"));
        // Question 25 gets answer -1 alongside question 1's answer 2. With country AA, bob is let
        // in and david is kept out.
        save("filter_data[countries][0]", "AA", "filter_data[questions][1][]", "2", "filter_data[questions][25][]", "-1");
        assertTrue(mayWrite("bob@example.com", "bob12345"));
        assertEquals(false, mayWrite("david@example.com", "david123"));
        // Once alice has written to david, david may write back even though the filter would
        // otherwise keep him out.
        call("alice@example.com", "alice123", "33", "id", "1004", "msg", "Hi David");
        assertTrue(mayWrite("david@example.com", "david123"));
    }
}
