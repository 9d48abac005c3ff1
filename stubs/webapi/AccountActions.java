/*
 * Part of the web API stand-in (see ApiServer): configuration, cookie text, login, logout, password reminder and
 * profile activation.
 */
package webapi;

import org.json.JSONObject;

final class AccountActions {
    private AccountActions() {
    }

    static void register(ApiServer s) throws Exception {
        Store store = s.store;
        s.onOpen("4", r -> {
            JSONObject reply = r.member == null ? new JSONObject().put("data", new JSONObject()) : r.ok();
            return reply.put("config_resent", true).put("config", config(store));
        });
        s.onOpen("383", r -> r.ok(new JSONObject().put("eu_cookies", store.data.getJSONObject("eu_cookies"))));
        s.onOpen("1", r -> login(r, store));
        s.onOpen("2", r -> {
            if (r.member != null) {
                r.member.remove("device_token");
                s.endSessions(r.member);
                r.member = null;
            }
            return r.ok();
        });
        s.onOpen("5", r -> {
            JSONObject m = store.byEmail(r.param("email"));
            if (m == null) return r.ok(new JSONObject().put("verrors", "No member uses this email address."));
            // Only the time is recorded here; no reminder reaches the address.
            m.put("password_reminder_sent", System.currentTimeMillis());
            return r.ok();
        });
        s.on("7", r -> {
            if ("15".equals(r.member.getString("status"))) r.member.put("status", "active");
            return r.ok();
        });
    }

    static JSONObject config(Store store) throws Exception {
        return new JSONObject(store.data.getJSONObject("config").toString())
                .put("countries", store.data.getJSONArray("countries"));
    }

    /** Action 1: by email and password, by a Facebook or Google token ("fb:" / "google:" + email), verify, info. */
    private static JSONObject login(Request r, Store store) throws Exception {
        String token = r.param("fb_social_token", r.param("google_social_token", null));
        boolean social = token != null;
        if (r.has("is_verify") && r.member != null) {
            // The token is stored as given, with no call to Facebook, and the reply reports
            // verification either way.
            r.member.put("fb_verified", token);
            return r.ok(new JSONObject().put("ret_code", "Your profile is verified with Facebook."));
        }
        // Here the email is read from the token's own text after its colon; real Facebook and
        // Google tokens are opaque and hold no email.
        String email = social ? token.substring(token.indexOf(':') + 1) : null;
        JSONObject m = social ? store.byEmail(email) : store.login(r.param("txtusername"), r.param("txtpassword"));
        // A social account no member uses starts a sign-up, with a password of the server's making.
        if (m == null && social)
            m = RegisterActions.newMember(store).put("email", email).put("password", java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        if (m == null) return r.error("Wrong email or password.");
        String status = m.getString("status");
        if (status.equals("suspended") || status.equals("rejected")) return r.error("This profile is " + status + ".");
        r.member = m;
        JSONObject data = new JSONObject().put("status", status).put("sent_username", m.getString("email"))
                .put("sent_password", m.getString("password")).put("is_social_login", social)
                .put("is_fb_login", r.has("fb_social_token")).put("is_fb_error", false);
        if (r.has("is_get_info")) data.put("user_info", unfilledData(store, m));
        JSONObject reply = r.ok(data).put("config_resent", true).put("config", config(store));
        // A deactivated member's session status would make the app log out before it can offer activation.
        if (status.equals("15")) reply.remove("user_session");
        return reply;
    }

    /** The sign-up fields a member has filled in (action 14, and Facebook's info for step 1). */
    static JSONObject unfilledData(Store store, JSONObject m) throws Exception {
        // A social sign-up has none of step 1's fields yet: they are left out.
        return new JSONObject().put("country", m.optString("country", null)).put("city", m.optString("city", null))
                .put("country_name", store.countryName(m.optString("country")))
                .put("city_name", store.cityName(m.optString("country"), m.optString("city")))
                .put("birth_date", m.optString("birth_date", null)).put("gender", m.optString("gender", null))
                .put("gender_look", m.optString("gender_look", null));
    }
}
