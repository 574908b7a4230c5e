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
    private static HttpServer server;
    private static String baseUrl;

    static {
        route("POST /login/validate", false, BackendStub::login);
        route("GET /get-user-details", true, BackendStub::userDetails);
        route("GET /user/getCurrentProcess", true, BackendStub::currentProcess);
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
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(),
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
            users = new JSONObject(Files.readString(p)).getJSONArray("users");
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
