/*
 * Part of the web API stand-in (see ApiServer): the inbox, conversations, typing and seen marks, and the contact filter.
 * A message is {id, from, to, text, time, read} in Store.messages, plus "deleted<member id>" once that member deleted
 * the conversation. A member's contact filter is kept as "contact_filter" {type (0 auto, 1 everyone, 2 custom),
 * younger, older (years younger / older than the member, -1 any), photo, countries[], questions{qid:[ids]}}.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MessageActions {
    static final int PAGE = 4;
    static final String[] QUESTIONS = {"1", "3", "25"};

    private MessageActions() {
    }

    static void register(ApiServer s) {
        Store store = s.store;
        s.on("30", r -> {
            int me = r.member.getInt("id"), page = r.intParam("pageID", 1);
            List<Integer> others = new ArrayList<>();
            JSONArray rows = new JSONArray();
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                JSONObject msg = store.messages.get(i);
                int other = msg.getInt("from") == me ? msg.getInt("to") : msg.getInt("from");
                if (!mine(msg, me) || others.contains(other)) continue;
                others.add(other);
                if (others.size() <= (page - 1) * PAGE || others.size() > page * PAGE) continue;
                JSONObject m = store.member(other);
                rows.put(new JSONObject().put("message", msg.getString("text")).put("sendtime", Store.time(msg.getLong("time")))
                        .put("flagread", msg.getBoolean("read")).put("msg_id", String.valueOf(msg.getInt("id")))
                        .put("is_online", store.online(m)).put("in_fav", store.related("fav", r.member, m))
                        .put("highlight", msg.getInt("to") == me && !msg.getBoolean("read")).put("refuid", String.valueOf(other))
                        .put("senderid", String.valueOf(msg.getInt("from"))).put("userdata", userdata(store, m)));
            }
            return r.ok(new JSONObject().put("messages", new JSONObject().put("data", rows).put("page_numbers",
                    new JSONObject().put("current", page).put("total", (others.size() + PAGE - 1) / PAGE))));
        });
        ApiServer.Action conversation = r -> {
            JSONObject me = r.member, other = store.member(r.param("id"));
            if (other == null) return r.error("This member does not exist.");
            JSONArray previous = new JSONArray();
            for (JSONObject msg : between(store, me, other)) {
                if (msg.getInt("to") == me.getInt("id")) msg.put("read", true);
                previous.put(new JSONObject().put("senderid", String.valueOf(msg.getInt("from"))).put("sendtime", Store.time(msg.getLong("time")))
                        .put("message", msg.getString("text")).put("flagread", msg.getBoolean("read") ? "1" : "0"));
            }
            boolean available = available(store, me, other);
            JSONObject rec = userdata(store, other).put("id", String.valueOf(other.getInt("id"))).put("is_admin", other.has("admin_text"))
                    .put("can_call", available).put("active", other.getString("active")).put("is_online", store.online(other))
                    .put("cannot_send_by_status", !"active".equals(me.getString("status")))
                    .put("last_online_txt", store.online(other) ? "Online now" : "Last online " + Store.time(other.getLong("last_seen")).substring(0, 16))
                    .put("is_banned", store.related("block", me, other) ? 1 : 0);
            return r.ok(new JSONObject().put("userrec", rec).put("fatal_message", available ? "" : "This member is not available.")
                    .put("status", me.getString("status")).put("previous_messages", previous));
        };
        s.on("32", conversation);
        s.on("37", conversation);
        s.on("33", r -> {
            JSONObject me = r.member, other = store.member(r.param("id"));
            if (other == null || !available(store, me, other)) return r.error("This member is not available.");
            if (store.related("block", me, other)) return r.error("You have blocked this member.");
            // A member's filter does not keep out the members she has written to.
            boolean replied = false;
            for (JSONObject msg : between(store, me, other)) replied |= msg.getInt("from") == other.getInt("id");
            if (!replied && !accepts(store, other, me))
                return r.error(other.getString("username") + " accepts messages only from members who match the contact filter.");
            store.messages.add(new JSONObject().put("id", store.messages.size() + 1).put("from", me.getInt("id"))
                    .put("to", other.getInt("id")).put("text", r.param("msg", "")).put("time", System.currentTimeMillis()).put("read", false));
            store.push(other, Map.of("type", "10", "fid", String.valueOf(me.getInt("id")), "fn", me.getString("username"),
                    "m", r.param("msg", ""), "message", "New message"));
            return r.ok();
        });
        s.on("38", r -> {
            JSONObject other = store.member(r.param("id"));
            if (other != null) for (JSONObject msg : between(store, r.member, other)) if (msg.getInt("from") == other.getInt("id")) msg.put("read", true);
            return mark(r, other, "11");
        });
        s.on("151", r -> {
            JSONObject other = store.member(r.param("id"));
            if (other != null) store.relate("typing", r.member, other);
            return mark(r, other, "12");
        });
        s.on("152", r -> {
            JSONObject other = store.member(r.param("id"));
            if (other != null) store.unrelate("typing", r.member, other);
            return mark(r, other, "13");
        });
        s.on("80", r -> {
            for (String id : r.params("action_items[]"))
                if (store.member(id) != null) for (JSONObject msg : between(store, r.member, store.member(id))) msg.put("deleted" + r.member.getInt("id"), true);
            return r.ok();
        });
        s.on("220", r -> {
            JSONObject f = filter(r.member), questions = new JSONObject(), countries = new JSONObject();
            for (String q : QUESTIONS) questions.put(q, store.data.getJSONObject("questions").getJSONObject(q));
            for (int i = 0; i < f.getJSONArray("countries").length(); i++) countries.put(String.valueOf(i), f.getJSONArray("countries").getString(i));
            JSONObject user = new JSONObject().put("type", f.getInt("type")).put("younger", f.getInt("younger")).put("older", f.getInt("older"))
                    .put("photo", f.getBoolean("photo")).put("countries", countries.toString()).put("questions_data", questions)
                    .put("question", f.getJSONObject("questions"));
            return r.ok(new JSONObject().put("contact_filter", new JSONObject().put("user", user).put("countries", store.data.getJSONArray("countries"))));
        });
        s.on("221", r -> {
            JSONArray countries = new JSONArray();
            for (String key : r.keys("filter_data[countries][")) countries.put(r.param(key));
            JSONObject questions = new JSONObject();
            for (String q : QUESTIONS) questions.put(q, new JSONArray(r.params("filter_data[questions][" + q + "][]")));
            r.member.put("contact_filter", new JSONObject().put("type", r.intParam("filter_data[type]", 1))
                    .put("younger", r.intParam("filter_data[ageLess]", -1)).put("older", r.intParam("filter_data[ageMore]", -1))
                    .put("photo", "1".equals(r.param("filter_data[onlyPhoto]"))).put("countries", countries).put("questions", questions));
            return r.ok();
        });
    }

    /** Pushes a seen (11), typing (12) or stopped-typing (13) mark to the other member of a conversation, if there is one. */
    static JSONObject mark(Request r, JSONObject other, String type) throws Exception {
        if (other != null) r.store.push(other, Map.of("type", type, "fid", String.valueOf(r.member.getInt("id"))));
        return r.ok();
    }

    static boolean mine(JSONObject msg, int me) throws Exception {
        return (msg.getInt("from") == me || msg.getInt("to") == me) && !msg.optBoolean("deleted" + me);
    }

    /** The messages between two members that the first has not deleted, oldest first. */
    static List<JSONObject> between(Store store, JSONObject me, JSONObject other) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        int id = other.getInt("id");
        for (JSONObject msg : store.messages)
            if (mine(msg, me.getInt("id")) && (msg.getInt("from") == id || msg.getInt("to") == id)) list.add(msg);
        return list;
    }

    /** Whether a member can be written to: support, or an active profile that has not blocked the writer. */
    static boolean available(Store store, JSONObject me, JSONObject other) throws Exception {
        return other.has("admin_text") || "active".equals(other.getString("status")) && !store.related("block", other, me);
    }

    static JSONObject userdata(Store store, JSONObject m) throws Exception {
        return new JSONObject().put("line1", m.getString("username")).put("line3", m.getString("profile_title"))
                .put("line2", store.age(m) + ", " + store.place(m))
                .put("userdata_snap", store.defaultPhoto(m)).put("verified", m.optBoolean("fb_verified"));
    }

    static JSONObject filter(JSONObject m) throws Exception {
        JSONObject f = m.optJSONObject("contact_filter");
        return f != null ? f : new JSONObject().put("type", 1).put("younger", -1).put("older", -1).put("photo", false)
                .put("countries", new JSONArray()).put("questions", new JSONObject());
    }

    /** Whether a member's contact filter lets another write to her. */
    static boolean accepts(Store store, JSONObject to, JSONObject from) throws Exception {
        JSONObject f = filter(to);
        if (f.getInt("type") != 2) return f.getInt("type") == 1 || from.getString("gender").equals(to.getString("gender_look"));
        int age = store.age(from), mine = store.age(to), younger = f.getInt("younger"), older = f.getInt("older");
        if (younger >= 0 && age < mine - younger || older >= 0 && age > mine + older) return false;
        if (f.getBoolean("photo") && from.getJSONArray("photos").length() == 0) return false;
        if (!any(f.getJSONArray("countries"), from.getString("country"))) return false;
        for (String q : QUESTIONS)
            if (!any(f.getJSONObject("questions").optJSONArray(q), from.getJSONObject("answers").optString(q))) return false;
        return true;
    }

    /** Whether a choice lets a value through: none made, "all" ("AA" or "-1"), or the value among them. */
    static boolean any(JSONArray choice, String value) {
        boolean all = choice == null || choice.length() == 0;
        for (int i = 0; !all && i < choice.length(); i++)
            all = choice.optString(i).equals(value) || choice.optString(i).equals("AA") || choice.optString(i).equals("-1");
        return all;
    }
}
