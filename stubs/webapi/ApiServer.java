/*
 * Stand-in for the dating service's web API, which can't be had here: a small HTTPS server on localhost (JDK
 * com.sun.net.httpserver) that answers the app's actions from the members, messages and settings it holds in
 * memory, seeded from data.json beside it. Form bodies as the app sends them (ApiTask: raw keys, encoded values;
 * Volley: both encoded; multipart for photo uploads); members are known from txtusername/txtpassword or the
 * session cookie. Port: system property webapi.port (default 8443, as in the string resource server_url); key:
 * the PKCS12 file that javax.net.ssl.trustStore names (the build makes it for localhost).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    /** One action of the API: answers the reply object for a request. */
    public interface Action {
        JSONObject run(Request r) throws Exception;
    }

    private static ApiServer running;

    public final Store store;
    public final String baseUrl;
    private final Map<String, Action> actions = new HashMap<>();
    /** Actions answered without a logged-in member. */
    private final List<String> open = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();

    private ApiServer(int port) throws Exception {
        this.baseUrl = "https://localhost:" + port;
        this.store = new Store(baseUrl);
        AccountActions.register(this);
        RegisterActions.register(this);
        ListActions.register(this);
        ProfileActions.register(this);
        MessageActions.register(this);
        CallActions.register(this);
        SettingsActions.register(this);
        SearchActions.register(this);
    }

    /** Starts the server once per process, seeded afresh from data.json; later calls return it. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            int port = Integer.getInteger("webapi.port", 8443);
            ApiServer server = new ApiServer(port);
            HttpsServer http = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    /** Puts the data back as data.json seeds it (tests start from the same members). */
    public static synchronized ApiServer reset() throws Exception {
        ApiServer server = start();
        server.store.load();
        server.sessions.clear();
        return server;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    void on(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Registers an action that answers without a logged-in member too. */
    void onOpen(String action, Action handler) {
        on(action, handler);
        open.add(action);
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(this, exchange, body);
            if (path.startsWith("/photos/")) {
                byte[] bytes = store.photoBytes(path.substring(8));
                send(exchange, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
                return;
            }
            if (path.endsWith("/savesnap.php")) {
                byte[] image = request.filePart("txtimage");
                boolean saved = request.member != null && image != null && image.length > 0;
                if (saved) store.addPhoto(request.member, image);
                send(exchange, saved ? 200 : 403, "text/plain", new byte[0]);
                return;
            }
            String action = request.param("action");
            JSONObject reply;
            Action handler = actions.get(action);
            if (handler == null) {
                reply = new JSONObject().put("success", false).put("data", new JSONObject())
                        .put("verrors", new JSONArray().put("Unknown action " + action));
            } else if (request.member == null && !open.contains(action)) {
                reply = new JSONObject().put("nosession", true);
            } else {
                reply = handler.run(request);
            }
            if (request.member != null) {
                String id = UUID.randomUUID().toString();
                sessions.put(id, request.member.getInt("id"));
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; Path=/");
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The member a session cookie belongs to, or null. */
    JSONObject sessionMember(String cookies) throws Exception {
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("PHPSESSID") && sessions.containsKey(pair[1]))
                return store.member(sessions.get(pair[1]));
        }
        return null;
    }

    /** Forgets every session of a member (logout). */
    void endSessions(JSONObject member) {
        sessions.values().removeIf(id -> id == member.optInt("id"));
    }

    /** Parses application/x-www-form-urlencoded (keys raw or encoded; repeated keys kept in order). */
    static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }
}
