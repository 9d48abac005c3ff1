/*
 * Part of the web API stand-in (see ApiServer): one request as the app sends it, the member it comes from, and
 * the reply envelope the app's pipeline reads (success, verrors, data, user_session).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Request {
    final ApiServer server;
    final Store store;
    private final Map<String, List<String>> form;
    private final byte[] body;
    private final String contentType;
    /** The logged-in member, or null. */
    JSONObject member;

    Request(ApiServer server, HttpExchange exchange, byte[] body) throws Exception {
        this.server = server;
        this.store = server.store;
        this.body = body;
        this.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        this.form = contentType.startsWith("multipart/") ? Collections.emptyMap()
                : ApiServer.parseForm(new String(body, StandardCharsets.UTF_8));
        JSONObject byPassword = store.login(param("txtusername"), param("txtpassword"));
        member = byPassword != null ? byPassword : server.sessionMember(exchange.getRequestHeaders().getFirst("Cookie"));
        if (member != null) {
            store.touch(member);
            if (has("device_token")) member.put("device_token", param("device_token"));
        }
    }

    /** The first value sent under a key, or null. The text "null" the app sends for a null value counts as none. */
    String param(String key) {
        List<String> values = form.get(key);
        String value = values == null ? null : values.get(0);
        return "null".equals(value) ? null : value;
    }

    String param(String key, String fallback) {
        String value = param(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(param(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    boolean has(String key) {
        return param(key) != null;
    }

    /** Every value sent under a repeated key such as "x[]". */
    List<String> params(String key) {
        List<String> values = form.get(key);
        return values == null ? Collections.emptyList() : values;
    }

    /** The keys sent that start with a prefix, e.g. "user_data[". */
    List<String> keys(String prefix) {
        return form.keySet().stream().filter(k -> k.startsWith(prefix)).sorted().toList();
    }

    /** The bytes of a multipart file field. */
    byte[] filePart(String name) throws Exception {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int field = text.indexOf("name=\"" + name + "\"");
        if (field < 0) return null;
        int start = text.indexOf("\r\n\r\n", field) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A reply with data and, for a logged-in member, the user_session. */
    JSONObject ok(JSONObject data) throws Exception {
        JSONObject reply = new JSONObject().put("success", true).put("data", data);
        if (member != null) reply.put("user_session", store.session(member));
        return reply;
    }

    JSONObject ok() throws Exception {
        return ok(new JSONObject());
    }

    /** A refusal with the validation message the screens show. */
    JSONObject error(String message) throws Exception {
        JSONObject reply = ok().put("success", false).put("verrors", new JSONArray().put(message));
        return reply;
    }

    /** A reply whose data holds only a toast message. */
    JSONObject toast(String message) throws Exception {
        return ok(new JSONObject().put("toast_msg", message));
    }
}
