/*
 * Part of the web API stand-in (see ApiServer): the member lists, the home grid, the photo gallery, hiding and username search.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ListActions {
    private ListActions() {
    }

    /** Which members a browse list holds before the request's filters. */
    private interface Pick {
        boolean of(JSONObject m) throws Exception;
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.on("200", r -> home(r, st));
        s.on("60", r -> browse(r, st, st::online, false));
        s.on("64", r -> browse(r, st, m -> System.currentTimeMillis() - m.getLong("last_seen") < Store.DAY, false));
        s.on("65", r -> browse(r, st, m -> System.currentTimeMillis() - m.getLong("joined") < 30 * Store.DAY, false));
        s.on("68", r -> browse(r, st, m -> true, true));
        s.on("353", r -> browse(r, st, m -> m.getString("username").toLowerCase().contains(r.param("uname", "").toLowerCase()), false));
        s.on("61", r -> related(r, st, "view", false, "views_seen"));
        s.on("66", r -> related(r, st, "view", true, null));
        s.on("62", r -> related(r, st, "fav", true, null));
        s.on("63", r -> related(r, st, "fav", false, "favs_seen"));
        s.on("803", r -> related(r, st, "hide", true, null));
        s.on("210", r -> related(r, st, "block", true, null));
        s.on("801", r -> hide(r, st, true));
        s.on("802", r -> hide(r, st, false));
        s.on("870", r -> {
            for (JSONObject m : st.related("fav", r.member, true)) st.unrelate("fav", r.member, m);
            return r.ok();
        });
    }

    /** Whether a member may appear in my lists: visible to me, and neither blocked nor hidden by me unless the list is of that kind. */
    private static boolean shown(Store st, JSONObject me, JSONObject m, String kind) throws Exception {
        return st.visible(me).contains(m) && (kind.equals("block") || !st.related("block", me, m))
                && (kind.equals("hide") || !st.related("hide", me, m));
    }

    /** Nearest first: same city, then same country. */
    private static Comparator<JSONObject> near(JSONObject me) {
        return Comparator.comparingInt(m -> (m.optString("country").equals(me.optString("country")) ? 0 : 2)
                - (m.optString("city").equals(me.optString("city")) ? 1 : 0));
    }

    /** Action 200: the home grid (members nearest first) and the answer to a confirmation code from the email link. */
    private static JSONObject home(Request r, Store st) throws Exception {
        JSONObject data = new JSONObject();
        String code = r.param("confCode");
        if (code != null) {
            boolean valid = code.equals(st.confCode(r.member));
            if (valid) r.member.put("email_validated", "1");
            data.put("confCode_msg", valid ? "Thank you, your email address is confirmed." : "This confirmation link is not valid.");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : st.members) if (shown(st, r.member, m, "")) list.add(m);
        list.sort(near(r.member).thenComparing(m -> -m.optLong("last_seen")));
        JSONArray locals = new JSONArray();
        for (JSONObject m : list)
            locals.put(new JSONObject().put("id", m.getInt("id")).put("username", m.getString("username"))
                    .put("line1", m.getString("username")).put("age", st.age(m)).put("userdata_snap", st.defaultPhoto(m))
                    .put("line2", st.place(m))
                    .put("pictures_cnt", m.getJSONArray("photos").length()).put("is_online", st.online(m) ? 1 : 0));
        return r.ok(data.put("locals", locals));
    }

    /** Online now, active today, newest, near me, by username: filtered by country, age and last activity (days), sorted as asked. */
    private static JSONObject browse(Request r, Store st, Pick pick, boolean byDistance) throws Exception {
        String country = r.param("cntry", "0"), age = r.param("ager", "0");
        int days = r.intParam("ca", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : st.members)
            if (shown(st, r.member, m, "") && pick.of(m) && st.fits(m, country, age)
                    && (days <= 0 || System.currentTimeMillis() - m.getLong("last_seen") < days * Store.DAY)) list.add(m);
        String sort = r.param("sortby", "1");
        Comparator<JSONObject> order = sort.equals("2") ? Comparator.comparingLong(m -> -m.optLong("joined"))
                : sort.equals("3") ? Comparator.comparing((JSONObject m) -> m.optString("birth_date")).reversed()
                : Comparator.comparingLong(m -> -m.optLong("last_seen"));
        list.sort(byDistance ? near(r.member).thenComparing(order) : order);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : list) rows.add(row(st, m, null, false));
        return page(r, rows);
    }

    /** A list of one kind of relation, mine or to me, newest first; opening the first page marks those to me as seen. */
    private static JSONObject related(Request r, Store st, String kind, boolean outgoing, String seen) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : st.related(kind, r.member, outgoing)) {
            if (!shown(st, r.member, m, kind)) continue;
            long time = outgoing ? st.since(kind, r.member, m) : st.since(kind, m, r.member);
            rows.add(row(st, m, time, seen != null && time > r.member.optLong(seen)));
        }
        if (seen != null && r.intParam("pageID", 0) <= 1) r.member.put(seen, System.currentTimeMillis());
        return page(r, rows);
    }

    /** Actions 801 and 802: hides a member from my lists, or shows them again. */
    private static JSONObject hide(Request r, Store st, boolean hide) throws Exception {
        JSONObject m = st.member(r.param("id"));
        if (m == null) return r.error("This member does not exist.");
        if (hide) st.relate("hide", r.member, m); else st.unrelate("hide", r.member, m);
        return r.toast(m.getString("username") + (hide ? " is hidden from your lists." : " shows in your lists again."));
    }

    static JSONObject row(Store st, JSONObject m, Long time, boolean isNew) throws Exception {
        return new JSONObject().put("id", String.valueOf(m.getInt("id"))).put("is_online", st.online(m) ? 1 : 0)
                .put("is_new_view", isNew ? "1" : "0").put("userdata", new JSONObject().put("line1", m.getString("username"))
                        .put("line2", st.age(m) + ", " + st.place(m)).put("line3", m.getString("profile_title"))
                        .put("pictures_cnt", m.getJSONArray("photos").length()).put("about_me", m.getString("about_me"))
                        .put("new_updated_txt", time == null ? "null" : Store.time(time)).put("userdata_snap", st.defaultPhoto(m))
                        .put("is_admin", false).put("verified", m.optBoolean("fb_verified")));
    }

    /** The page the request asks for (pageID, 0 counts as 1) in the list shape the screens read. */
    static JSONObject page(Request r, List<JSONObject> rows) throws Exception {
        int size = r.store.data.getInt("list_page_size"), page = Math.max(1, r.intParam("pageID", 1));
        int to = Math.min(rows.size(), page * size);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < to; i++) data.put(rows.get(i));
        return r.ok(new JSONObject().put("data", new JSONObject().put("to", to).put("data", data)
                .put("page_numbers", new JSONObject().put("current", page).put("total", (rows.size() + size - 1) / size))));
    }
}
