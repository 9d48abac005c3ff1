/*
 * Part of the web API stand-in (see ApiServer): the member's own settings: visibility, account changes, notifications, deactivation, deletion, feedback.
 * Changes of birthdate, email (outside registration), username and marital status (56) wait for approval (pending keys
 * on the member) until cancelled; gender, password and the rest apply at once.
 */
package webapi;

import org.json.JSONObject;

/**
 * Registers the member's settings actions on the server, each a handler that reads request
 * parameters and edits the logged-in member's JSON in memory, so every change is lost when the
 * store reloads its seed data.
 */
final class SettingsActions {
    private static final String[] NOTIFY = {"msg", "wink", "fav", "view", "match_newest"};

    private SettingsActions() {
    }

    static void register(ApiServer s) throws Exception {
        Store store = s.store;
        s.on("100", r -> { r.member.put("active", "1"); return r.ok(); });
        s.on("101", r -> { r.member.put("active", "0"); return r.ok(); });
        // Deactivated or deleted: the reply carries no user_session, whose status would log the app out first.
        s.on("6", r -> end(s, r, "15"));
        s.on("800", r -> r.member.getString("password").equals(r.param("delete_pass")) ? end(s, r, "deleted")
                : r.error("The password is not correct."));
        s.on("8", r -> {
            String password = r.param("txtnewpwd", "");
            JSONObject config = store.data.getJSONObject("config");
            if (password.length() < config.getInt("min_pass_len") || password.length() > config.getInt("max_pass_len"))
                return r.ok(new JSONObject().put("fatal_message", "A password has " + config.get("min_pass_len")
                        + " to " + config.get("max_pass_len") + " characters."));
            r.member.put("password", password);
            return r.ok(new JSONObject().put("new_password", password));
        });
        s.on("9", r -> {
            String email = r.param("email", "");
            JSONObject other = store.byEmail(email);
            if (other != null && other != r.member) return r.error("This email address is already used.");
            if ("1".equals(r.param("registering"))) r.member.put("email", email).put("email_validated", "0");
            else r.member.put("pending_email", email);
            return r.ok();
        });
        s.on("10", r -> r.ok(new JSONObject().putOpt("pending_change", r.member.opt("pending_email"))));
        s.on("11", r -> cancel(r, "pending_email"));
        s.on("43", r -> r.ok(new JSONObject().put("can_change", !r.member.has("gender_changed"))));
        s.on("42", r -> {
            r.member.put("gender", r.param("gender")).put("gender_changed", true);
            return r.ok();
        });
        s.on("58", r -> r.ok(new JSONObject().put("can_change", true).put("pending_change", r.member.has("pending_birth_date"))
                .put("birth_date", r.member.getString("birth_date"))));
        s.on("59", r -> {
            r.member.put("pending_birth_date", String.format("%04d-%02d-%02d", r.intParam("year", 0), r.intParam("month", 0), r.intParam("day", 0)));
            return r.ok();
        });
        s.on("44", r -> cancel(r, "pending_birth_date"));
        s.on("45", r -> cancel(r, "marital_pending"));
        s.on("47", r -> {
            String pending = r.member.optString("pending_username", null);
            return r.ok(new JSONObject().put("can_change", pending == null).put("has_change", pending != null).put("text", pending == null
                    ? "Members will see your new username once it is approved." : "Your new username " + pending + " is waiting for approval."));
        });
        s.on("46", r -> {
            String username = r.param("id", "").trim();
            JSONObject other = store.byUsername(username);
            if (username.length() < 3 || other != null && other != r.member)
                return r.error(username.length() < 3 ? "A username needs at least 3 characters." : "This username is already taken.");
            r.member.put("pending_username", username);
            return r.ok(new JSONObject().put("text", "Your new username " + username + " is waiting for approval."));
        });
        s.on("48", r -> cancel(r, "pending_username"));
        s.on("20", r -> {
            if (r.param("txtcomments", "").isBlank()) return r.ok(new JSONObject().put("verrors", "Please write your message."));
            r.member.append("comments", r.param("txtcomments"));
            return r.ok();
        });
        s.on("380", r -> {
            JSONObject settings = r.member.optJSONObject("notify_settings");
            if (settings == null) {
                settings = new JSONObject().put("push_sound", "1");
                for (String kind : NOTIFY) settings.put("email_" + kind, "1").put("push_" + kind, "1");
            }
            return r.ok(new JSONObject().put("notify_settings", settings));
        });
        s.on("381", r -> {
            JSONObject settings = new JSONObject();
            for (String key : r.keys("notify_settings[")) settings.put(key.substring(16, key.length() - 1), r.param(key));
            r.member.put("notify_settings", settings).put("sound_setting", settings.optString("push_sound", "1"));
            return r.ok();
        });
    }

    /** Ends the member's profile with a status: sessions end and the reply is the logged-out one. */
    private static JSONObject end(ApiServer s, Request r, String status) throws Exception {
        r.member.put("status", status);
        s.endSessions(r.member);
        r.member = null;
        return r.ok();
    }

    private static JSONObject cancel(Request r, String key) throws Exception {
        r.member.remove(key);
        return r.ok();
    }
}
