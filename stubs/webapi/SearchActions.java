/*
 * Part of the web API stand-in (see ApiServer): the search form, saved searches and their results.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class SearchActions {
    private SearchActions() {
    }

    static void register(ApiServer s) {
        Store store = s.store;
        s.on("352", r -> {
            JSONObject search = store.data.getJSONObject("search"), me = r.member;
            JSONObject user = new JSONObject(me.optJSONObject("search") == null ? "{}" : me.getJSONObject("search").toString());
            JSONArray cities = user.optJSONArray("lookcity");
            JSONObject cityNames = new JSONObject();
            for (int i = 0; cities != null && i < cities.length(); i++) {
                String name = store.cityName(user.getJSONArray("lookcountry").getString(0), cities.getString(i));
                if (!name.isEmpty()) cityNames.put(cities.getString(i), name);
            }
            if (cityNames.length() > 0) user.put("lookcity_names", cityNames);
            JSONArray ages = search.getJSONArray("age_range");
            user.put("defaults", new JSONObject().put("gender", me.getString("gender_look")).put("gender_look", me.getString("gender"))
                    .put("min_age", ages.get(0)).put("max_age", ages.get(ages.length() - 1)).put("search_since", "0")
                    .put("country", me.getString("country")));
            return r.ok(new JSONObject().put("questions", store.data.getJSONObject("questions"))
                    .put("gender_options", store.data.getJSONArray("gender_options"))
                    .put("gender_look_options", store.data.getJSONArray("gender_options"))
                    .put("age_range", ages).put("active_range", search.getJSONArray("active_range")).put("user_data", user));
        });
        s.on("351", r -> {
            JSONObject search = new JSONObject().put("questionids", new JSONObject());
            for (String key : r.keys("search_data[")) {
                String[] path = key.split("[\\[\\]]+");
                Object value = key.endsWith("[]") ? new JSONArray(r.params(key)) : r.param(key);
                (path.length > 2 ? search.getJSONObject("questionids") : search).put(path[path.length - 1], value);
            }
            r.member.put("search", search);
            return r.ok();
        });
        s.on("350", r -> {
            JSONObject search = r.member.optJSONObject("search");
            if (search == null) return r.ok(new JSONObject().put("has_no_saved_search", true));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : store.visible(r.member))
                if (!store.related("hide", r.member, m) && matches(store, search, m)) found.add(m);
            found.sort(Comparator.comparingLong(m -> -m.optLong("last_seen")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : found) rows.add(ListActions.row(store, m, null, false));
            return ListActions.page(r, rows);
        });
    }

    /** Whether a member fits a saved search: gender, age, photos, new, last active, country, city, answers. */
    private static boolean matches(Store store, JSONObject search, JSONObject m) throws Exception {
        long now = System.currentTimeMillis();
        int age = store.age(m), photos = m.getJSONArray("photos").length();
        boolean fits = gender(search.optString("lookgender", "B"), m.getString("gender"))
                && gender(search.optString("lookgenderlook", "B"), m.getString("gender_look"))
                && age >= search.optInt("lookagestart", 0) && age <= search.optInt("lookageend", 999)
                && (!"1".equals(search.optString("with_photo")) || photos > 0)
                && (!"1".equals(search.optString("with_public_photo")) || photos > 0 && m.optInt("fav_option", 1) > 0)
                && (!"1".equals(search.optString("is_new")) || now - m.getLong("joined") < 30 * Store.DAY)
                && (search.optInt("last_active") <= 0 || now - m.getLong("last_seen") < search.optInt("last_active") * Store.DAY)
                && takes(search.optJSONArray("lookcountry"), m.getString("country"), "AA")
                && takes(search.optJSONArray("lookcity"), m.getString("city"), "-1");
        JSONObject questions = search.getJSONObject("questionids");
        for (Iterator<String> ids = questions.keys(); ids.hasNext(); ) {
            String id = ids.next();
            fits &= takes(questions.getJSONArray(id), m.getJSONObject("answers").optString(id), "-1");
        }
        return fits;
    }

    /** Whether a chosen gender takes a member's: the same, or either is "B" (men and women). */
    private static boolean gender(String chosen, String value) {
        return chosen.equals(value) || chosen.equals("B") || value.equals("B");
    }

    /** Whether a choice takes a value: nothing chosen, the "all" entry chosen, or the value chosen. */
    private static boolean takes(JSONArray choice, String value, String all) throws Exception {
        boolean takes = choice == null || choice.length() == 0;
        for (int i = 0; choice != null && i < choice.length(); i++)
            takes |= choice.getString(i).equals(all) || choice.getString(i).equals(value);
        return takes;
    }
}
