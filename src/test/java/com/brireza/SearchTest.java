/*
 * Checks criteria search from both sides: through the screens, where a member fills the form,
 * saves it and reads the results, and through direct server calls that save a search and page
 * through its results. found combines the two server calls, saving the criteria and then
 * collecting names from every results page, so single filters can be checked without the screens.
 * The screen tests rely on the saved search of the member signed in at the time, so each test
 * saves its own or starts with none.
 */
package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brireza.activities.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.TreeSet;

/** Search by criteria: the form (352), the saved search (351) and its results (350). */
public class SearchTest extends AppTest {
    /** Opens Search from the drawer. */
    private AppDriver search(String email, String password) {
        // Signs in and opens Search from the navigation drawer.
        return launchAs(email, password).menu("android:home").click("Search");
    }

    private void saveSearch(String email, String password, String... pairs) throws Exception {
        // Saves a search for the member directly on the server. The pairs are the form fields sent
        // with it, and the reply must report success.
        assertTrue(call(email, password, "351", pairs).getBoolean("success"));
    }

    @Test
    public void resultsListTheMatchesPageByPageHideOnSwipeAndOpenAProfile() throws Exception {
        saveSearch("alice@example.com", "alice123", "search_data[lookcountry][]", "AA");
        String screen = search("alice@example.com", "alice123").waitForText("david").screenText();
        // The list shows each match's place and headline. The members outside the saved criteria
        // must not be listed.
        assertTrue(screen, screen.contains("emma") && screen.contains("chloe") && screen.contains("Chicago, United States\nEngineer who cooks"));
        assertFalse(screen, screen.contains("farid") || screen.contains("gina") || screen.contains("hugo"));
        // A swipe hides bob. His headline, "Engineer who cooks", must disappear, and it stays
        // hidden when Search is opened again.
        app.swipeRow("bob");
        assertFalse(app.screenText().contains("Engineer who cooks"));
        app.menu("android:home").click("Search").waitForText("david");
        assertFalse(app.screenText().contains("Engineer who cooks"));
        app.click("chloe").waitForActivity(UserProfileActivity.class);
    }

    @Test
    public void withoutSavedSearchTheFormShowsTheDefaultsTakesOnlyARisingAgeRangeAndPicks() {
        String screen = search("alice@example.com", "alice123").waitForText("Cities").screenText();
        // With no saved search, the form shows these defaults, with age 18 to 80 and all cities.
        assertTrue(screen, screen.contains("Show me\n- Men\nWho are looking for\n- Women\nAge\n18 - 80")
                && screen.contains("Last active\n- Any time\nCountries\n- United States\nCities\n- All cities"));
        // A range whose start is not below its end, here 40 to 40, is ignored and 18 - 80 stays.
        // 30 to 35 is taken.
        app.click("Age").type("from_age_picker", "40").type("to_age_picker", "40").click("OK");
        assertTrue(app.screenText().contains("18 - 80"));
        app.click("Age").type("from_age_picker", "30").type("to_age_picker", "35").click("OK");
        assertTrue(app.screenText().contains("30 - 35"));
        assertTrue(app.click("Last active").click("This week").screenText().contains("Last active\n- This week"));
    }

    @Test
    public void searchIsSavedShowsItsMatchesAndReopensWithTheChoices() throws Exception {
        search("alice@example.com", "alice123").click("Age").type("from_age_picker", "30").type("to_age_picker", "40").click("OK");
        app.click("Countries").click("United Kingdom").menu("save_btn");
        // Once a second country is chosen, the Cities row is no longer shown.
        assertFalse(app.screenText().contains("Cities"));
        String screen = app.menu("search_item").waitForText("bob").screenText();
        assertFalse(screen, screen.contains("david"));
        screen = app.menu("search_item").waitForText("Countries").screenText();
        // Reopening the form shows the saved age range and both countries.
        assertTrue(screen, screen.contains("30 - 40") && screen.contains("- United States, United Kingdom"));
    }

    @Test
    public void aCityWithoutMatchesLeadsBackToTheFormWithTheSavedCity() {
        search("alice@example.com", "alice123").click("Cities").click("New York").menu("save_btn").menu("search_item");
        // A saved city with no matches gives a notice. OK leads back to the form with that city
        // still chosen.
        app.waitForText("No members found.").click("OK").waitForText("Cities");
        assertTrue(app.screenText().contains("Cities\n- New York"));
        // Tapping New York again takes it out, and Chicago then finds bob.
        app.click("Cities").click("New York").click("Chicago").menu("save_btn").menu("search_item").waitForText("bob");
    }

    @Test
    public void photoAndAnswersNarrowTheResults() {
        search("bob@example.com", "bob12345").click("Countries").click("All countries").click("Only with photo");
        app.click("Smoking").click("Never").menu("save_btn");
        String screen = app.menu("search_item").waitForText("alice").screenText();
        // Only with photo together with the Smoking answer leaves alice and drops chloe and emma.
        assertFalse(screen, screen.contains("chloe") || screen.contains("emma"));
    }

    /** The usernames a saved search of alice's finds on all pages, in alphabetical order. */
    private String found(String... pairs) throws Exception {
        saveSearch("alice@example.com", "alice123", pairs);
        TreeSet<String> names = new TreeSet<>();
        // total starts at 1 so the first page is always fetched. After that it takes
        // page_numbers.total from each reply, so a reply with total 2 adds page 2. The TreeSet
        // sorts the names and removes duplicates.
        for (int page = 1, total = 1; page <= total; page++) {
            JSONObject list = call("alice@example.com", "alice123", "350", "pageID", "" + page).getJSONObject("data").getJSONObject("data");
            total = list.getJSONObject("page_numbers").getInt("total");
            for (int i = 0; i < list.getJSONArray("data").length(); i++)
                names.add(list.getJSONArray("data").getJSONObject(i).getJSONObject("userdata").getString("line1"));
        }
        return String.join(" ", names);
    }

    @Test
    public void lastActiveNewMembersPublicPhotosAndBothGendersFilter() throws Exception {
        // Each line adds one filter to lookgender M, so bob and david narrow down to the expected
        // names.
        assertEquals("bob david", found("search_data[lookgender]", "M"));
        assertEquals("bob", found("search_data[lookgender]", "M", "search_data[last_active]", "1"));
        assertEquals("bob", found("search_data[lookgender]", "M", "search_data[is_new]", "1"));
        // After this call by bob, the public-photo filter leaves only david.
        call("bob@example.com", "bob12345", "54");
        assertEquals("david", found("search_data[lookgender]", "M", "search_data[with_public_photo]", "1"));
        // lookgender B together with lookgenderlook M must find chloe and emma.
        assertEquals("chloe emma", found("search_data[lookgender]", "B", "search_data[lookgenderlook]", "M"));
    }
}
