/*
 * Part of the web API stand-in (see ApiServer): a member's profile, favourites, blocks, reports and the photo
 * gallery.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProfileActions {
    private static final String[] ZODIAC = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
            "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius"};
    private static final int[] ZODIAC_FROM = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    private ProfileActions() {
    }

    static void register(ApiServer s) {
        relation(s, "34", "fav", true, "%s is now in your favourites.");
        relation(s, "35", "fav", false, "%s was removed from your favourites.");
        relation(s, "70", "block", true, "%s is blocked.");
        relation(s, "71", "block", false, "%s is no longer blocked.");
        s.on("40", ProfileActions::profile);
        s.on("81", r -> {
            JSONObject other = r.store.member(r.param("id"));
            if (other == null || other == r.member) return r.error("This profile is not available.");
            r.store.relate("report", r.member, other);
            other.append("reports", new JSONObject().put("from", r.member.getInt("id"))
                    .put("type", r.param("report_type")).put("comment", r.param("report_comments", "")));
            if (!r.has("no_block")) r.store.relate("block", r.member, other);
            return r.ok();
        });
        s.on("67", ProfileActions::gallery);
    }

    /** Favourite, unfavourite, block, unblock: the relation from the member to the one with that id. */
    private static void relation(ApiServer s, String action, String kind, boolean add, String toast) {
        s.on(action, r -> {
            JSONObject other = r.store.member(r.param("id"));
            if (other == null || other == r.member) return r.error("This profile is not available.");
            if (add) r.store.relate(kind, r.member, other); else r.store.unrelate(kind, r.member, other);
            if (add && kind.equals("fav"))
                r.store.push(other, Map.of("type", "30", "message", r.member.getString("username") + " added you to favourites"));
            return r.toast(String.format(toast, other.getString("username")));
        });
    }

    /** Action 40: the member with that id as the profile screen shows it; the visit is kept as a view. */
    private static JSONObject profile(Request r) throws Exception {
        Store st = r.store;
        JSONObject me = r.member, m = st.member(r.param("id"));
        JSONObject data = new JSONObject().put("user", new JSONObject());
        if (m == null || m != me && !st.visible(me).contains(m) && !m.has("admin_text"))
            return r.ok(data.put("fatal_message", "This profile is not available."));
        if (m.has("admin_text")) return r.ok(data.put("is_admin", true).put("admin_text", m.getString("admin_text")));
        if (m != me) st.relate("view", me, m);
        JSONObject user = data.getJSONObject("user").put("id", m.getInt("id")).put("line1", m.getString("username"))
                .put("line2", st.age(m) + " years old").put("line3", st.place(m))
                .put("userdata_snap", st.defaultPhoto(m)).put("is_online", st.online(m))
                .put("last_online_txt", st.online(m) ? "Online now" : "Last online " + ago(m.getLong("last_seen")))
                .put("new_updated_txt", System.currentTimeMillis() - m.getLong("joined") < 7 * Store.DAY ? "New member" : "")
                .put("profile_title", m.getString("profile_title")).put("about_me", m.getString("about_me"))
                .put("can_call", m != me && !st.related("block", me, m)).put("horoscope_text", zodiac(m.getString("birth_date")));
        if (st.related("view", m, me))
            user.put("viewed_me_txt", m.getString("username") + " viewed your profile " + ago(st.since("view", m, me)));
        JSONArray photos = m.getJSONArray("photos"), pics = new JSONArray();
        for (int i = 0; i < photos.length(); i++) pics.put(new JSONObject().put("picture", st.photoUrl(photos.getJSONObject(i).getString("id"))));
        user.put("pictures_cnt", pics.length()).put("user_snaps", new JSONObject().put("pub_pics", pics).put("photos_are_private", false));
        JSONObject answers = m.getJSONObject("answers"), userdata = new JSONObject();
        for (String q : answers.keySet())
            userdata.put(q, new JSONObject().put("extsearchhead", st.data.getJSONObject("questions").getJSONObject(q).getString("extsearchhead"))
                    .put("userpref", answers.getString(q)).put("userpref_text", st.answerText(q, answers.getString(q))));
        user.put("userdata", userdata);
        JSONArray langs = m.getJSONArray("langs"), all = st.data.getJSONArray("languages");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < langs.length(); i++)
            for (int j = 0; j < all.length(); j++) if (all.getJSONObject(j).has(langs.getString(i))) names.add(all.getJSONObject(j).getString(langs.getString(i)));
        if (!names.isEmpty()) user.put("lang_text", String.join(", ", names));
        if (m.has("fb_verified") || m.has("phone")) user.put("verified", true);
        if (m.has("fb_verified")) user.put("fb_v_str", "Verified with Facebook");
        if (m.has("phone")) user.put("p_v_str", "Verified phone number");
        int sent = 0, received = 0, answered = 0;
        for (JSONObject msg : st.messages) {
            if (msg.optInt("from") == m.getInt("id")) sent++;
            if (msg.optInt("to") != m.getInt("id")) continue;
            received++;
            for (JSONObject reply : st.messages)
                if (reply.optInt("from") == m.getInt("id") && reply.optInt("to") == msg.optInt("from")) {
                    answered++;
                    break;
                }
        }
        int rate = received == 0 ? 100 : answered * 100 / received;
        user.put("stats", new JSONObject().put("v", "Viewed by " + st.related("view", m, false).size() + " members")
                .put("m", sent + " messages sent").put("r", "Replies to " + rate + "% of messages").put("rv", String.valueOf(rate)));
        JSONArray sim = new JSONArray();
        for (JSONObject o : st.visible(me))
            if (o != m && o.getString("gender").equals(m.getString("gender")))
                sim.put(new JSONObject().put("id", o.getInt("id")).put("username", o.getString("username")).put("age", st.age(o))
                        .put("city_name", st.cityName(o.getString("country"), o.getString("city")))
                        .put("default_pic_path", st.defaultPhoto(o)).put("is_online", st.online(o) ? 1 : 0));
        if (m != me) user.put("sim", sim);
        return r.ok(data.put("in_savedprofiles", st.related("fav", me, m)).put("in_their_savedprofiles", st.related("fav", m, me))
                .put("is_banned", st.related("block", me, m) ? 1 : 0));
    }

    /** Action 67: members with photos, by country (cntry) and age range (ager, "min-max"), a page at a time. */
    private static JSONObject gallery(Request r) throws Exception {
        Store st = r.store;
        String country = r.param("cntry", "0"), ages = r.param("ager", "0");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : st.visible(r.member))
            if (m.getJSONArray("photos").length() > 0 && st.fits(m, country, ages))
                items.add(new JSONObject().put("id", m.getInt("id")).put("username", m.getString("username")).put("age", st.age(m))
                        .put("country", st.place(m)).put("tnpicture", st.defaultPhoto(m)).put("is_online", st.online(m) ? 1 : 0));
        return ListActions.page(r, items);
    }

    /** "5 minutes ago", "3 hours ago", "2 days ago". */
    private static String ago(long millis) {
        long minutes = Math.max(0, (System.currentTimeMillis() - millis) / Store.MINUTE);
        return minutes < 60 ? minutes + " minutes ago" : minutes < 24 * 60 ? minutes / 60 + " hours ago" : minutes / (24 * 60) + " days ago";
    }

    private static String zodiac(String birthDate) {
        String[] ymd = birthDate.split("-");
        int month = Integer.parseInt(ymd[1]) - 1, day = Integer.parseInt(ymd[2]);
        return ZODIAC[day >= ZODIAC_FROM[month] ? (month + 1) % 12 : month];
    }
}
