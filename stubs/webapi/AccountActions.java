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
            r.member.put("fb_verified", token);
            return r.ok(new JSONObject().put("ret_code", "Your profile is verified with Facebook."));
        }
        JSONObject m = social ? store.byEmail(token.substring(token.indexOf(':') + 1))
                : store.login(r.param("txtusername"), r.param("txtpassword"));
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
        return new JSONObject().put("country", m.getString("country")).put("city", m.getString("city"))
                .put("country_name", store.countryName(m.getString("country")))
                .put("city_name", store.cityName(m.getString("country"), m.getString("city")))
                .put("birth_date", m.getString("birth_date")).put("gender", m.getString("gender"))
                .put("gender_look", m.getString("gender_look"));
    }
}
