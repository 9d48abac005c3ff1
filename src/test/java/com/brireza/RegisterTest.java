package com.brireza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brireza.activities.PhotosEditActivity;
import com.brireza.activities.RegisterSecondStepActivity;
import com.brireza.activities.RegisterThirdStepActivity;
import com.brireza.helper.AppUtils;
import com.brireza.session.SessionStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/** Sign-up in three steps, from the landing screen to the photos. */
public class RegisterTest extends AppTest {

    @Test
    public void stepOneCreatesAnUnfilledMemberAndOpensStepTwo() throws Exception {
        SessionStore.savePersistString(context(), "cookie_use_accepted", "1");
        app.launch().click("Sign up").click("register_email_btn").click("A woman")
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
    public void stepTwoSavesTheProfileAndOpensThePhotos() throws Exception {
        AppUtils.saveLoginCredentials(context(), "gina@example.com", "gina1234");
        app.launch(new Intent(context(), RegisterSecondStepActivity.class)).waitForText("Looking for");
        app.type("username_edit_txt", "ginny").type("headline_txt", "Sunny days").type("about_txt", "I like sailing, books and quiet evenings.")
                .click("Looking for").click("Friendship").click("Marital status").click("Single").menu("continue_item");
        app.waitForActivity(RegisterThirdStepActivity.class);
        JSONObject reply = call("gina@example.com", "gina1234", "55", "registering", "0");
        assertEquals("unapproved", reply.getJSONObject("user_session").getString("status"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("ginny Sunny days Friendship", data.getJSONObject("user_data").getString("username") + " "
                + data.getJSONObject("user_data").getString("profile_title") + " "
                + data.getJSONObject("user").getJSONObject("48").getString("userpref_text"));
    }

    @Test
    public void photosUploadMakeMainAndDelete() throws Exception {
        AppUtils.saveLoginCredentials(context(), "alice@example.com", "alice123");
        app.launch(new Intent(context(), PhotosEditActivity.class)).waitForText("Make main");
        File image = new File(context().getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
        app.click("gallery_btn").pickImage(image);
        String[] ids = photos().replace("*", "").split(" ");
        assertEquals(ids[0] + "* " + ids[1] + " " + ids[2], photos());
        app.click("Make main").click("Delete").click("Yes");
        assertEquals(ids[1] + "* " + ids[2], photos());
    }

    /** Alice's photos on the server, the main one starred. */
    private String photos() throws Exception {
        JSONArray snaps = call("alice@example.com", "alice123", "50").getJSONObject("data").getJSONArray("snaps");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < snaps.length(); i++)
            text.append(i > 0 ? " " : "").append(snaps.getJSONObject(i).getString("")).append(snaps.getJSONObject(i).getBoolean("default_pic") ? "*" : "");
        return text.toString();
    }
}
