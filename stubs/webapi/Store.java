/*
 * Part of the web API stand-in (see ApiServer): its data, held in memory and seeded from data.json: members
 * (profiles, answers, photos, settings), the relations between them (favourites, blocks, hides, views) and the
 * messages they write.
 */
package webapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public final class Store {
    static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    JSONObject data;
    final List<JSONObject> members = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    /** kind ("fav", "block", "hide", "view", "report") -> "from>to" -> time. */
    final Map<String, LinkedHashMap<String, Long>> relations = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    private int nextPhoto;
    private final String baseUrl;

    Store(String baseUrl) throws Exception {
        this.baseUrl = baseUrl;
        load();
    }

    public void load() throws Exception {
        data = new JSONObject(new String(Store.class.getResourceAsStream("data.json").readAllBytes(), StandardCharsets.UTF_8));
        members.clear();
        messages.clear();
        relations.clear();
        photos.clear();
        nextPhoto = 0;
        outbox.clear();
        long now = System.currentTimeMillis();
        JSONArray seed = data.getJSONArray("members");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject m = seed.getJSONObject(i);
            m.put("last_seen", now - m.optLong("last_seen_minutes") * MINUTE);
            m.put("joined", now - m.optLong("joined_days") * DAY);
            JSONArray colours = m.getJSONArray("photos");
            m.put("photos", new JSONArray());
            for (int c = 0; c < colours.length(); c++) addPhoto(m, png(Color.decode(colours.getString(c))));
            members.add(m);
        }
    }

    public JSONObject member(int id) throws Exception {
        for (JSONObject m : members) if (m.getInt("id") == id) return m;
        return null;
    }

    public JSONObject member(String id) throws Exception {
        try {
            return member(Integer.parseInt(id));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject byEmail(String email) throws Exception {
        for (JSONObject m : members) if (m.getString("email").equalsIgnoreCase(String.valueOf(email))) return m;
        return null;
    }

    public JSONObject byUsername(String username) throws Exception {
        for (JSONObject m : members) if (m.getString("username").equalsIgnoreCase(String.valueOf(username))) return m;
        return null;
    }

    /** The member with this email (or username) and password, unless the profile was deleted. */
    public JSONObject login(String user, String password) throws Exception {
        JSONObject m = byEmail(user) != null ? byEmail(user) : byUsername(user);
        return m == null || password == null || !m.getString("password").equals(password)
                || "deleted".equals(m.getString("status")) ? null : m;
    }

    public void touch(JSONObject m) throws Exception {
        m.put("last_seen", System.currentTimeMillis());
    }

    public boolean online(JSONObject m) throws Exception {
        return System.currentTimeMillis() - m.getLong("last_seen") < 10 * MINUTE;
    }

    public int age(JSONObject m) throws Exception {
        return Period.between(LocalDate.parse(m.getString("birth_date")), LocalDate.now()).getYears();
    }

    /** Where a member lives, as the lists show it: "City, Country". */
    public String place(JSONObject m) throws Exception {
        return cityName(m.getString("country"), m.getString("city")) + ", " + countryName(m.getString("country"));
    }

    /** Whether a member fits a list's filters: country code (cntry, "0" = any) and age range (ager "min-max", "0" = any). */
    public boolean fits(JSONObject m, String country, String ages) throws Exception {
        return (country.equals("0") || country.equals(m.getString("country")))
                && (ages.equals("0") || age(m) >= Integer.parseInt(ages.split("-")[0]) && age(m) <= Integer.parseInt(ages.split("-")[1]));
    }

    /** Members others can find: active, complete profiles that are not hidden, except the one asking. */
    public List<JSONObject> visible(JSONObject me) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : members)
            if (m != me && "active".equals(m.getString("status")) && "1".equals(m.getString("active"))
                    && !related("block", m, me)) list.add(m);
        return list;
    }

    // Relations

    static String key(JSONObject from, JSONObject to) throws Exception {
        return from.getInt("id") + ">" + to.getInt("id");
    }

    public LinkedHashMap<String, Long> relation(String kind) {
        return relations.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    public void relate(String kind, JSONObject from, JSONObject to) throws Exception {
        relation(kind).remove(key(from, to));
        relation(kind).put(key(from, to), System.currentTimeMillis());
    }

    public boolean unrelate(String kind, JSONObject from, JSONObject to) throws Exception {
        return relation(kind).remove(key(from, to)) != null;
    }

    public boolean related(String kind, JSONObject from, JSONObject to) throws Exception {
        return relation(kind).containsKey(key(from, to));
    }

    /** The members a member relates to (outgoing) or who relate to the member (incoming), newest first. */
    public List<JSONObject> related(String kind, JSONObject m, boolean outgoing) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String id = String.valueOf(m.getInt("id"));
        for (String k : relation(kind).keySet()) {
            String[] ids = k.split(">");
            if (ids[outgoing ? 0 : 1].equals(id)) list.add(0, member(ids[outgoing ? 1 : 0]));
        }
        return list;
    }

    public Long since(String kind, JSONObject from, JSONObject to) throws Exception {
        return relation(kind).get(key(from, to));
    }

    // Photos

    public void addPhoto(JSONObject m, byte[] bytes) throws Exception {
        String id = String.valueOf(++nextPhoto);
        photos.put(id, bytes);
        JSONArray list = m.getJSONArray("photos");
        list.put(new JSONObject().put("id", id).put("default", list.length() == 0));
    }

    public byte[] photoBytes(String name) {
        return photos.get(name.replace(".png", ""));
    }

    public String photoUrl(String id) {
        return baseUrl + "/photos/" + id + ".png";
    }

    /** The URL of a member's default photo, or "" without photos. */
    public String defaultPhoto(JSONObject m) throws Exception {
        JSONArray list = m.getJSONArray("photos");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getBoolean("default")) return photoUrl(list.getJSONObject(i).getString("id"));
        return "";
    }

    static byte[] png(Color colour) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // Reference data

    public String countryName(String code) throws Exception {
        JSONArray list = data.getJSONArray("countries");
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).has(code)) return list.getJSONObject(i).getString(code);
        return "";
    }

    public String cityName(String country, String city) throws Exception {
        JSONArray list = data.getJSONObject("cities").optJSONArray(country);
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.getJSONObject(i).getString("id").equals(city)) return list.getJSONObject(i).getString("name");
        return "";
    }

    /** The label of an option of a profile question, or "". */
    public String answerText(String question, String answer) throws Exception {
        JSONArray options = data.getJSONObject("questions").getJSONObject(question).getJSONArray("options");
        for (int i = 0; i < options.length(); i++) if (options.getJSONObject(i).has(answer)) return options.getJSONObject(i).getString(answer);
        return "";
    }

    // The app's view of a member

    /** The time as the app reads it: "yyyy-MM-dd HH:mm:ss" on the service's clock (UTC+2). */
    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        return format.format(new Date(millis));
    }

    public int count(String kind, JSONObject to, long after) throws Exception {
        int n = 0;
        for (JSONObject m : related(kind, to, false)) if (since(kind, m, to) > after) n++;
        return n;
    }

    public int unreadMessages(JSONObject m) throws Exception {
        int n = 0;
        for (JSONObject msg : messages) if (msg.getInt("to") == m.getInt("id") && !msg.getBoolean("read") && !msg.optBoolean("deleted" + m.getInt("id"))) n++;
        return n;
    }

    /** The user_session the app keeps for the logged-in member. */
    public JSONObject session(JSONObject m) throws Exception {
        String[] birth = m.optString("birth_date").split("-");
        int online = 0, recent = 0;
        for (JSONObject other : visible(m)) {
            if (online(other)) online++;
            if (System.currentTimeMillis() - other.getLong("last_seen") < DAY) recent++;
        }
        String seq = String.valueOf(m.getLong("joined"));
        byte[] sig = MessageDigest.getInstance("SHA-1").digest((m.getInt("id") + ":" + seq).getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("status", m.getString("status")).put("userid", String.valueOf(m.getInt("id")))
                .put("username", m.getString("username")).put("email", m.getString("email"))
                .put("gender", m.optString("gender", null)).put("country", m.optString("country", null))
                .put("birthdate", m.has("birth_date") ? new JSONObject().put("y", birth[0]).put("m", birth[1]).put("d", birth[2]) : null)
                .put("active", m.getString("active")).put("email_validated", m.getString("email_validated"))
                .put("email_bounced", "0").put("my_profile_snap", defaultPhoto(m))
                .put("sound_setting", m.optString("sound_setting", "1"))
                .put("new_favs", String.valueOf(count("fav", m, m.optLong("favs_seen"))))
                .put("new_views", String.valueOf(count("view", m, m.optLong("views_seen"))))
                .put("new_messages", String.valueOf(unreadMessages(m)))
                .put("online_count", String.valueOf(online)).put("recently_online_count", String.valueOf(recent))
                .put("sinch_seq", seq).put("sinch_sig", String.format("%040x", new java.math.BigInteger(1, sig)));
    }

    // Pushes

    /** device token -> the pushes (FCM data) sent to it and not yet delivered, oldest first. */
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();

    /** Sends a push (the data of an FCM message) to the device the member is logged in on, if any. */
    public synchronized void push(JSONObject to, Map<String, String> data) {
        // Unlike FCM, which delivers a message to the device itself, this stub only queues the
        // data under the token until takePushes removes it; a member without a device_token gets
        // nothing queued.
        if (to.has("device_token")) outbox.computeIfAbsent(to.optString("device_token"), t -> new ArrayList<>()).add(data);
    }

    /** Takes the pushes queued for a device token: the push service delivering them. */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> list = outbox.remove(token);
        return list == null ? new ArrayList<>() : list;
    }

    /** The code of a member's email confirmation link (signup_validate_post?confcode=...). */
    public String confCode(JSONObject m) throws Exception {
        byte[] sig = MessageDigest.getInstance("SHA-1").digest(("confirm:" + m.getString("email")).getBytes(StandardCharsets.UTF_8));
        return String.format("%08x", new java.math.BigInteger(1, sig)).substring(0, 8);
    }
}
