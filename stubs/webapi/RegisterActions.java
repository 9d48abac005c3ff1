/*
 * Part of the web API stand-in (see ApiServer): sign-up, sign-up questions and cities, photos, email confirmation and profile verification.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Iterator;

final class RegisterActions {
    private RegisterActions() {
    }

    static void register(ApiServer s) {
        Store store = s.store;
        s.onOpen("13", r -> create(r, store));
        s.on("14", r -> r.ok(new JSONObject().put("unfilled_data", AccountActions.unfilledData(store, r.member))));
        s.on("15", r -> {
            r.member.put("confirmation_sent", System.currentTimeMillis());
            return r.ok();
        });
        s.on("16", r -> r.ok());
        s.on("55", r -> r.ok(editData(store, r.member)));
        s.on("56", r -> save(r, store));
        s.onOpen("57", r -> {
            JSONArray cities = store.data.getJSONObject("cities").optJSONArray(r.param("id", ""));
            return r.ok(new JSONObject().put("cities", cities == null ? new JSONArray() : cities));
        });
        s.on("50", r -> r.ok(snaps(store, r.member)));
        s.on("51", r -> {
            JSONArray photos = r.member.getJSONArray("photos");
            int i = photo(photos, r.param("id"));
            if (i < 0) return r.error("No such photo.");
            photos.remove(i);
            store.photos.remove(r.param("id"));
            if (photos.length() > 0 && photo(photos, null) < 0) photos.getJSONObject(0).put("default", true);
            return r.ok(new JSONObject().put("deleted_snap", Integer.parseInt(r.param("id"))));
        });
        s.on("52", r -> {
            JSONArray photos = r.member.getJSONArray("photos");
            if (photo(photos, r.param("id")) < 0) return r.error("No such photo.");
            for (int i = 0; i < photos.length(); i++)
                photos.getJSONObject(i).put("default", photos.getJSONObject(i).getString("id").equals(r.param("id")));
            return r.ok(snaps(store, r.member));
        });
        s.on("53", r -> {
            r.member.put("fav_option", 1);
            return r.ok();
        });
        s.on("54", r -> {
            r.member.put("fav_option", 0);
            return r.ok();
        });
        s.on("1000", r -> r.ok(new JSONObject().put("data", verification(r.member))));
        s.on("1001", r -> {
            r.member.put("phone", r.param("phone"));
            return r.ok(new JSONObject().put("ret_code", "Your phone number " + r.param("phone") + " is verified."));
        });
    }

    /** Action 13: a new member from step 1 (status "unfilled" until step 2), or step 1 again for the one logged in. */
    private static JSONObject create(Request r, Store store) throws Exception {
        String email = r.param("email", "");
        boolean updating = "1".equals(r.param("is_updating"));
        JSONObject m = updating ? r.member : null, owner = store.byEmail(email);
        if (owner != null && owner != m) return r.error("This email address is already registered.");
        LocalDate birth = LocalDate.of(r.intParam("y", 0), r.intParam("m", 1), r.intParam("d", 1));
        if (Period.between(birth, LocalDate.now()).getYears() < 18) return r.error("You must be 18 or older to join.");
        if (m == null) m = newMember(store);
        String gender = r.param("gender", "M");
        m.put("email", email).put("password", r.param("pwd")).put("gender", gender)
                .put("gender_look", r.param("gender_look", gender.equals("M") ? "F" : "M")).put("birth_date", birth.toString())
                .put("country", r.param("country")).put("city", r.param("city"));
        r.member = m;
        return r.ok(new JSONObject().put("sent_username", email).put("sent_password", r.param("pwd")));
    }

    /** A member with status "unfilled" and none of step 1's fields yet, added to the store. */
    static JSONObject newMember(Store store) throws Exception {
        long now = System.currentTimeMillis();
        int id = 0;
        for (JSONObject o : store.members) id = Math.max(id, o.getInt("id"));
        JSONObject m = new JSONObject().put("id", id + 1).put("username", "").put("status", "unfilled").put("active", "1")
                .put("email_validated", "0").put("profile_title", "").put("about_me", "").put("answers", new JSONObject())
                .put("langs", new JSONArray()).put("photos", new JSONArray()).put("last_seen", now).put("joined", now);
        store.members.add(m);
        return m;
    }

    /** Action 55: the profile questions with the member's answers, and the member's own fields. */
    static JSONObject editData(Store store, JSONObject m) throws Exception {
        JSONObject questions = store.data.getJSONObject("questions"), answers = m.getJSONObject("answers"), user = new JSONObject();
        for (Iterator<String> ids = questions.keys(); ids.hasNext(); ) {
            String id = ids.next(), answer = answers.optString(id);
            JSONObject q = questions.getJSONObject(id);
            user.put(id, new JSONObject().put("extsearchhead", q.getString("extsearchhead")).put("mandatory", q.getString("mandatory"))
                    .put("options", q.getJSONArray("options")).put("userpref", answer)
                    .put("userpref_text", answer.isEmpty() ? "" : store.answerText(id, answer)));
        }
        user.getJSONObject("1").put("pending_change", m.has("marital_pending"));
        String look = m.getString("gender_look");
        JSONArray looks = store.data.getJSONArray("gender_options");
        String lookText = "";
        for (int i = 0; i < looks.length(); i++) lookText = looks.getJSONObject(i).optString(look, lookText);
        JSONObject userData = new JSONObject().put("username", m.getString("username"))
                .put("profile_title", m.getString("profile_title")).put("about_me", m.getString("about_me"))
                .put("gender_look", look).put("gender_look_string", lookText).put("gender_options", looks)
                .put("country", m.getString("country")).put("country_name", store.countryName(m.getString("country")))
                .put("city", m.getString("city")).put("city_name", store.cityName(m.getString("country"), m.getString("city")))
                .put("lang_options", store.data.getJSONArray("languages")).put("langs", m.getJSONArray("langs"));
        return new JSONObject().put("user", user).put("user_data", userData);
    }

    /** Action 56: saves the fields and answers of step 2 (registering=1, then the profile awaits approval) or of the profile editor. */
    private static JSONObject save(Request r, Store store) throws Exception {
        JSONObject m = r.member;
        boolean registering = "1".equals(r.param("registering"));
        String username = r.param("user_data[username]", "");
        if (registering && store.byUsername(username) != null && store.byUsername(username) != m)
            return r.error("The username " + username + " is already taken.");
        if (registering) m.put("username", username);
        for (String key : new String[]{"profile_title", "about_me", "gender_look", "country"})
            if (r.has("user_data[" + key + "]")) m.put(key, r.param("user_data[" + key + "]"));
        m.put("city", r.param("user_data[city]", ""));
        if (r.has("user_data[langs]")) {
            JSONArray langs = new JSONArray();
            for (String id : r.param("user_data[langs]").replaceAll("[\\[\\]\" ]", "").split(",")) if (!id.isEmpty()) langs.put(id);
            m.put("langs", langs);
        }
        JSONObject answers = m.getJSONObject("answers");
        for (String key : r.keys("questions[")) {
            String id = key.substring(10, key.length() - 1), answer = r.param(key, "0");
            if (!registering && id.equals("1") && !answer.equals(answers.optString("1", answer))) m.put("marital_pending", answer);
            else if (answer.equals("0")) answers.remove(id);
            else answers.put(id, answer);
        }
        if (registering && m.getString("status").equals("unfilled")) m.put("status", "unapproved");
        return r.ok();
    }

    /** Action 50 (and 52's reply): the member's photos as the photo screen lists them. */
    private static JSONObject snaps(Store store, JSONObject m) throws Exception {
        JSONArray photos = m.getJSONArray("photos"), list = new JSONArray();
        for (int i = 0; i < photos.length(); i++) {
            String id = photos.getJSONObject(i).getString("id");
            list.put(new JSONObject().put("", id).put("tnpicture", store.photoUrl(id)).put("active", "")
                    .put("default_pic", photos.getJSONObject(i).getBoolean("default")));
        }
        return new JSONObject().put("fav_option", m.optInt("fav_option", 1)).put("limit", 6).put("snaps", list);
    }

    /** The index of a photo by its id (null: the default photo), or -1. */
    private static int photo(JSONArray photos, String id) throws Exception {
        for (int i = 0; i < photos.length(); i++)
            if (id == null ? photos.getJSONObject(i).getBoolean("default") : photos.getJSONObject(i).getString("id").equals(id)) return i;
        return -1;
    }

    /** Action 1000: which verifications the member has, and the texts of the screen. */
    private static JSONObject verification(JSONObject m) throws Exception {
        JSONObject v = new JSONObject().put("str", new JSONObject().put("label", "Verified profiles get more replies.")
                .put("verified", "Verified").put("verify", "Verify").put("fb_text", "Show members that your profile is real.")
                .put("phone_text", "We send a code to your phone by SMS."));
        if (m.has("fb_verified")) v.put("fb_verified", true).put("friends_str", "Verified with Facebook");
        else v.put("show_verify_fb", true);
        if (m.has("phone")) v.put("phone_verified", true).put("phone", m.getString("phone"));
        else v.put("show_verify_phone", true);
        return v;
    }
}
