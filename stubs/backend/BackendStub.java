/*
 * BackendStub: a stand-in for the app's REST backend, which can't be had for these tests.
 * A small HTTP server (JDK HttpServer on 127.0.0.1) started in-process by the tests (or
 * standalone via main). It has no canned replies: every answer is computed from the request
 * and from state seeded from seed.json (users) plus the sessions issued at login.
 * Endpoints and payload fields are listed in README.md next to this file.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStub {
    private static final String PREFIX = "/api";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** "METHOD /prefix" (relative to /api) -> route; the rest of the path after the prefix is the argument. */
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final List<String> LOG = new ArrayList<>();
    private static final Map<String, Integer> TOKENS = new HashMap<>(); // token -> user_id
    private static JSONArray users = new JSONArray();
    private static JSONArray notifications = new JSONArray(), ledger = new JSONArray();
    /** The app version the backend holds as current; an app that sends an older Version must update. */
    private static int appVersion;
    private static HttpServer server;
    private static String baseUrl;

    static {
        route("POST /login/validate", false, BackendStub::login);
        route("GET /get-user-details", true, BackendStub::userDetails);
        route("GET /user/getCurrentProcess", true, BackendStub::currentProcess);
        route("GET /notification/get/APP/B2B", true, BackendStub::notifications);
        route("GET /notification/read-notification", true, BackendStub::readNotification);
        route("GET /MobileApp/check-version", true, BackendStub::checkVersion);
        route("POST /b2b-reports/get-b2b-account-reports", true, BackendStub::accountReports);
    }

    private BackendStub() {}

    // ------------------------------------------------------------------ public API

    public static synchronized String start() {
        if (server != null) return baseUrl;
        loadSeed();
        int port = Integer.getInteger("backend.port", 0);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("backend stub cannot listen on port " + port, e);
        }
        server.createContext("/", BackendStub::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread inherits daemon status from its creator: start it from a
        // daemon thread so a running stub never keeps the test JVM alive (main() joins instead).
        Thread starter = new Thread(server::start, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
        System.setProperty("api.base.url", baseUrl);
        log("started at " + baseUrl);
        return baseUrl;
    }

    /** Reloads users from the seed, drops all sessions and clears the request log. */
    public static synchronized void reset() {
        loadSeed();
        LOG.clear();
        log("reset");
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(LOG);
    }

    /** Copy of the stored user record (with password and state), by mobile, email or user_id; or null. */
    public static synchronized JSONObject user(String login) {
        JSONObject u = login == null ? null : find(login.trim());
        return u == null ? null : copy(u);
    }

    /** Sets the app version the backend holds as current (reset() restores the seed's). */
    public static synchronized void appVersion(int version) {
        appVersion = version;
        log("current app version " + version);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ endpoints

    private static Reply login(Call c) throws JSONException {
        String username = field(c.body, "b2b_user_login_name").trim(), password = field(c.body, "b2b_user_login_password");
        if (username.isEmpty() || password.isBlank()) throw new Fail(400, "Username and password are required");
        JSONObject u = find(username);
        if (u == null || !password.equals(u.optString("password"))) {
            log("login failed for '" + username + "'");
            throw new Fail(401, "Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, u.getInt("user_id"));
        log("login ok: user " + u.getInt("user_id"));
        return ok(json("{}", "token", token, "user_random", randomHex(16)));
    }

    /** {x}: "null" (or nothing) = the session's user; an email/mobile must be the session's own user. */
    private static Reply userDetails(Call c) {
        if (!c.arg.isEmpty() && !c.arg.equals("null") && find(c.arg) != c.user) throw new Fail(403, "Not allowed");
        JSONObject view = copy(c.user);
        view.remove("password");
        return ok(view);
    }

    private static Reply currentProcess(Call c) {
        if (!c.arg.equals("1") && !c.arg.equals("2")) throw new Fail(400, "Invalid process type");
        if (c.arg.equals("2") && "submitted".equals(c.user.optString("kyc_status"))) {
            log("KYC already submitted: empty body");
            return new Reply(200, "");
        }
        return ok(json("{}", "process_id", String.valueOf(c.user.optInt("process_id")), "kyc_remarks", c.user.opt("kyc_remarks")));
    }

    /** The session user's notifications, newest first; message is the URL of the notification's picture. */
    private static Reply notifications(Call c) throws JSONException {
        if (!c.arg.isEmpty()) throw new Fail(404, "Not found");
        JSONArray out = new JSONArray();
        for (int i = notifications.length() - 1; i >= 0; i--) {
            JSONObject n = notifications.getJSONObject(i);
            if (n.getInt("user_id") != c.user.getInt("user_id")) continue;
            JSONObject view = copy(n);
            view.remove("user_id");
            view.remove("image");
            view.put("receiver", c.user.optString("mobile"));
            view.put("message", baseUrl + "/images/" + n.optString("image"));
            out.put(view);
        }
        return ok(out);
    }

    /** {timestamp}: marks the session user's notification with that timestamp read; answers the unread count left. */
    private static Reply readNotification(Call c) throws JSONException {
        JSONObject found = null;
        int unread = 0;
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (n.getInt("user_id") != c.user.getInt("user_id")) continue;
            if (n.optString("timestamp").equals(c.arg)) found = n.put("read", true);
            if (!n.optBoolean("read")) unread++;
        }
        if (found == null) throw new Fail(404, "Notification not found");
        log("notification " + found.getInt("notification_id") + " read");
        return ok(json("{}", "notification_id", found.getInt("notification_id"), "read", true, "unread_count", unread));
    }

    /** ?Version=n: an update is required when n is older than the current version. */
    private static Reply checkVersion(Call c) {
        int version;
        try {
            version = Integer.parseInt(field(c.body, "Version").trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid version");
        }
        return ok(json("{}", "update_required", version < appVersion, "current_version", appVersion));
    }

    /** Body report_type "Ledger", from_date/to_date yyyy/MM/dd: the session user's entries in that range, by date. */
    private static Reply accountReports(Call c) throws JSONException {
        if (!"Ledger".equals(field(c.body, "report_type"))) throw new Fail(400, "Unknown report type");
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("uuuu/MM/dd");
        java.time.LocalDate from, to;
        try {
            from = java.time.LocalDate.parse(field(c.body, "from_date"), f);
            to = java.time.LocalDate.parse(field(c.body, "to_date"), f);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(400, "Invalid date");
        }
        if (to.isBefore(from)) throw new Fail(400, "To date is before from date");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < ledger.length(); i++) {
            JSONObject e = ledger.getJSONObject(i);
            java.time.LocalDate d = java.time.LocalDate.parse(e.getString("entry_date"), f);
            if (e.getInt("user_id") == c.user.getInt("user_id") && !d.isBefore(from) && !d.isAfter(to)) rows.add(e);
        }
        rows.sort(java.util.Comparator.comparing(e -> e.optString("entry_date")));
        JSONArray out = new JSONArray();
        for (JSONObject e : rows) {
            JSONObject view = copy(e);
            view.remove("user_id");
            out.put(view);
        }
        return ok(out);
    }

    /** A placeholder picture for an image path (banner/, productimages/, images/): a solid colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ plumbing

    private interface Handler { Reply handle(Call c) throws Exception; }
    private record Route(boolean auth, Handler handler) {}
    /** arg: rest of the path after the route prefix; user: the session's user for [auth] routes. */
    private record Call(String arg, JSONObject body, JSONObject user) {}
    private record Reply(int code, String body) {}

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static void route(String key, boolean auth, Handler handler) {
        ROUTES.put(key, new Route(auth, handler));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        if (path.matches(PREFIX + "/(banner|productimages|images)/.+") && ex.getRequestMethod().equals("GET")) {
            byte[] png = image(path);
            log("image " + path);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(png); }
            return;
        }
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            // Query fields (GET ?Version=8) reach the handler as fields of the body.
            if (body.isBlank() && query != null) body = query;
            reply = dispatch(ex.getRequestMethod(), path,
                    ex.getRequestHeaders().getFirst("Authorization"), body);
        } catch (RuntimeException e) {
            log("error: " + e);
            reply = failure(500, "Internal error: " + e.getMessage());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        ex.close();
    }

    private static synchronized Reply dispatch(String method, String path, String auth, String rawBody) {
        LOG.add(method + " " + path);
        log(method + " " + path);
        String rel = path.startsWith(PREFIX + "/") ? path.substring(PREFIX.length()) : "";
        for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            if (!key[0].equals(method) || !(rel.equals(key[1]) || rel.startsWith(key[1] + "/"))) continue;
            try {
                Route route = e.getValue();
                JSONObject user = route.auth ? sessionUser(auth) : null;
                String arg = rel.substring(key[1].length()).replaceFirst("^/", "");
                return route.handler.handle(new Call(arg, parseBody(rawBody), user));
            } catch (Fail f) {
                log("-> " + f.code + " " + f.getMessage());
                return failure(f.code, f.getMessage());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        }
        return failure(404, "Not found");
    }

    private static JSONObject sessionUser(String auth) {
        String a = auth == null ? "" : auth.trim();
        Integer id = a.regionMatches(true, 0, "Bearer ", 0, 7) ? TOKENS.get(a.substring(7).trim()) : null;
        JSONObject u = id == null ? null : find(String.valueOf(id));
        if (u == null) throw new Fail(401, "Session expired, please login again");
        return u;
    }

    /** JSON object body, or form-encoded fields as a fallback; empty object when there is no body. */
    private static JSONObject parseBody(String raw) throws JSONException {
        String s = raw.trim();
        if (s.isEmpty()) return new JSONObject();
        if (s.startsWith("{")) {
            try { return new JSONObject(s); } catch (JSONException e) { throw new Fail(400, "Invalid request body"); }
        }
        JSONObject form = new JSONObject();
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** A text field of the body; JSON null counts as blank, and "%20" sent by the app means a space. */
    private static String field(JSONObject body, String name) {
        return body.isNull(name) ? "" : body.optString(name, "").replace("%20", " ");
    }

    private static JSONObject find(String login) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && (login.equals(u.optString("mobile")) || login.equalsIgnoreCase(u.optString("email"))
                    || login.equals(String.valueOf(u.optInt("user_id", -1))))) return u;
        }
        return null;
    }

    private static void loadSeed() {
        Path p = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        try {
            JSONObject seed = new JSONObject(Files.readString(p));
            users = seed.getJSONArray("users");
            notifications = seed.getJSONArray("notifications");
            ledger = seed.getJSONArray("ledger");
            appVersion = seed.getInt("app_version");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stub cannot load seed " + p.toAbsolutePath() + ": " + e, e);
        }
        TOKENS.clear();
        log("loaded " + users.length() + " users from " + p);
    }

    private static Reply ok(Object payload) {
        return envelope(200, "service_response_data", payload);
    }

    private static Reply failure(int code, String message) {
        return envelope(code, "service_response_error", json("{}", "message", message));
    }

    private static Reply envelope(int code, String key, Object actionData) {
        return new Reply(code, json("{}", "service_response_code", code, key, json("{}", "action_data", actionData)).toString());
    }

    /** Parses source and puts the given key/value pairs (null value = JSON null); wraps the checked JSONException. */
    private static JSONObject json(String source, Object... keyValues) {
        try {
            JSONObject o = new JSONObject(source);
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        return json(o.toString());
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }
}
