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
    private static final Map<String, Integer> RESET_TOKENS = new HashMap<>(); // verify-otp token -> user_id, single use
    private static final Map<String, String> OTPS = new HashMap<>(); // "mobile:<m>" / "email:<e>" -> current OTP
    private static final java.util.Set<String> VERIFIED = new java.util.HashSet<>(); // same keys, OTP verified
    private static final Map<Integer, JSONObject> FILES = new HashMap<>(); // file_id -> {user_id, video, size}
    /** KYC document types every agent uploads (4, the video, is attached by kyc/update only). */
    private static final String[] KYC_TYPES = {"PAN Card", "Aadhaar Card", "Shop Photo"};
    static JSONObject seed = new JSONObject();
    static JSONArray users = new JSONArray();
    private static JSONArray notifications = new JSONArray(), ledger = new JSONArray();
    /** The app version the backend holds as current; an app that sends an older Version must update. */
    private static int appVersion;
    private static HttpServer server;
    static String baseUrl;

    /** Reset hooks of the area stand-ins (classes beside this one), run whenever the seed is loaded. */
    static final List<Runnable> RESETS = new ArrayList<>();

    static {
        route("POST /login/validate", false, BackendStub::login);
        route("GET /get-user-details", true, BackendStub::userDetails);
        route("GET /user/getCurrentProcess", true, BackendStub::currentProcess);
        route("GET /check_availability/signup", false, BackendStub::checkAvailability);
        route("POST /generate-and-send-otp", false, BackendStub::generateOtp);
        route("POST /verify-otp", false, BackendStub::verifyOtp);
        route("POST /change-password", false, BackendStub::changePassword);
        route("POST /signup/savedata", false, BackendStub::signup);
        route("GET /signup/get-pincode-data", false, BackendStub::pincodeData);
        route("GET /user/UpdateProcess", true, BackendStub::updateProcess);
        route("POST /personal-details/save", true, BackendStub::savePersonalDetails);
        route("GET /business-details/get-all-banks/0", true, c -> ok(seed.getJSONArray("banks")));
        route("POST /business-details/save", true, BackendStub::saveBusinessDetails);
        route("GET /kyc/get-user-kyc-documents", true, BackendStub::kycDocuments);
        route("POST /file/upload", true, c -> upload(c, false));
        route("POST /file/upload-kyc-video", true, c -> upload(c, true));
        route("POST /kyc/update", true, BackendStub::kycUpdate);
        route("GET /mobileapp/get-video-kyc-message", true, BackendStub::videoKycMessage);
        route("GET /notification/get/APP/B2B", true, BackendStub::notifications);
        route("GET /notification/read-notification", true, BackendStub::readNotification);
        route("GET /MobileApp/check-version", true, BackendStub::checkVersion);
        route("POST /b2b-reports/get-b2b-account-reports", true, BackendStub::accountReports);
        Complaints.install();
        Aeps.install();
        Matm.install();
        MposHost.install();
        ServicePacks.install();
        Recharge.install();
        WalletTopUp.install();
        Withdraw.install();
        Dmt.install();
        Bbps.install();
        MposSale.install();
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
        System.setProperty("mpos.host.url", baseUrl + "/mpos");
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

    /** The OTP last sent to a mobile number or e-mail address (as a user would read it), or null. */
    public static synchronized String otp(String mobileOrEmail) {
        String key = (mobileOrEmail.contains("@") ? "email:" : "mobile:") + mobileOrEmail.trim().toLowerCase();
        return OTPS.get(key);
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
        return ok(json("{}", "process_id", String.valueOf(c.user.optInt("process_id")), "kyc_remarks", c.user.opt("kyc_remarks"),
                "completed_on", c.user.opt("completed_on")));
    }

    // ------------------------------------------------------------------ sign-up, OTP and password reset

    /** {kind}/{value}: is_registered = an agent already has that value (compcode: an agent's company code = a valid invite). */
    private static Reply checkAvailability(Call c) {
        String[] kv = c.arg.split("/", 2);
        Map<String, String> fields = Map.of("mobileNo", "mobile", "email", "email", "compcode", "comp_code",
                "personalpancard", "pan", "businesspancard", "business_pan", "gst", "gst");
        if (kv.length < 2 || !fields.containsKey(kv[0]) || kv[1].isBlank()) throw new Fail(404, "Not found");
        return ok(json("{}", "is_registered", findBy(fields.get(kv[0]), kv[1].trim()) != null));
    }

    /** Sends a new OTP to each channel given. Without an "email" key it is the forgot-password flow: the mobile must be an agent's. */
    private static Reply generateOtp(Call c) {
        String mobile = field(c.body, "mobile").trim(), email = field(c.body, "email").trim().toLowerCase();
        if (!c.body.has("email") && find(mobile) == null) throw new Fail(404, "This mobile number is not registered");
        if (!mobile.isEmpty() && !mobile.matches("[6-9]\\d{9}")) throw new Fail(400, "Please enter valid mobile number");
        if (mobile.isEmpty() && email.isEmpty()) throw new Fail(400, "Mobile number or email is required");
        for (String key : new String[]{mobile.isEmpty() ? null : "mobile:" + mobile, email.isEmpty() ? null : "email:" + email}) {
            if (key == null) continue;
            String otp = String.format("%04d", RANDOM.nextInt(10000));
            OTPS.put(key, otp);
            VERIFIED.remove(key);
            log("OTP for " + key + ": " + otp);
        }
        return ok(json("{}", "message", "OTP sent"));
    }

    /** Checks one channel's OTP (a wrong one is a success envelope with false); a verified agent's mobile also gets a reset token. */
    private static Reply verifyOtp(Call c) throws JSONException {
        String mobile = field(c.body, "mobile").trim(), email = field(c.body, "email").trim().toLowerCase();
        boolean isMobile = !field(c.body, "mobile_otp").isEmpty();
        String key = isMobile ? "mobile:" + mobile : "email:" + email;
        String given = field(c.body, isMobile ? "mobile_otp" : "email_otp").trim();
        if (given.isEmpty()) throw new Fail(400, "OTP is required");
        boolean ok = given.equals(OTPS.get(key));
        log("verify " + key + ": " + (ok ? "ok" : "wrong OTP"));
        JSONObject data = json("{}", isMobile ? "mobile_verified" : "email_verified", ok);
        if (ok) {
            OTPS.remove(key);
            VERIFIED.add(key);
            JSONObject u = isMobile ? find(mobile) : null;
            if (u != null) {
                String token = UUID.randomUUID().toString();
                RESET_TOKENS.put(token, u.getInt("user_id"));
                data.put("token", token);
            }
        }
        return ok(data);
    }

    /** Bearer = the reset token from verify-otp (single use). */
    private static Reply changePassword(Call c) throws JSONException {
        String a = c.auth == null ? "" : c.auth.trim();
        Integer id = a.regionMatches(true, 0, "Bearer ", 0, 7) ? RESET_TOKENS.remove(a.substring(7).trim()) : null;
        JSONObject u = id == null ? null : find(String.valueOf(id));
        if (u == null) throw new Fail(401, "Invalid or expired reset link, please verify your mobile again");
        String password = field(c.body, "new_password");
        if (password.length() < 8) throw new Fail(400, "Password must be at least 8 characters");
        u.put("password", password);
        log("password changed for user " + id);
        return ok(json("{}", "message", "Password changed successfully"));
    }

    private static Reply signup(Call c) throws JSONException {
        String mobile = field(c.body, "mobile").trim(), email = field(c.body, "email").trim().toLowerCase();
        String invite = field(c.body, "invite_code").trim();
        JSONObject pin = pincode(field(c.body, "pincode_id"));
        if (!mobile.matches("[6-9]\\d{9}") || !email.contains("@") || field(c.body, "password").length() < 8
                || !field(c.body, "user_pin").matches("\\d{6}") || pin == null) throw new Fail(400, "Please fill all the details");
        if (find(mobile) != null) throw new Fail(409, "This mobile number is already registered");
        if (find(email) != null) throw new Fail(409, "This email address is already taken");
        if (!VERIFIED.contains("mobile:" + mobile) || !VERIFIED.contains("email:" + email))
            throw new Fail(403, "Please verify the OTP sent to your mobile and email");
        if (!invite.isEmpty() && findBy("comp_code", invite) == null) throw new Fail(400, "This invite code is invalid");
        int id = 0;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).getInt("user_id"));
        id++;
        users.put(json("{}", "user_id", id, "first_name", "", "last_name", "", "email", email, "mobile", mobile,
                "password", field(c.body, "password"), "user_pin", field(c.body, "user_pin"), "comp_code", "EVL" + id,
                "invited_by", invite, "pincode", String.valueOf(pin.getLong("pincode")), "pincode_id", pin.getLong("pincode_id"),
                "latitude", field(c.body, "latitude"), "longitude", field(c.body, "longitude"), "balance", 0, "coins", 0,
                "user_type_id", 4, "user_type", "Retailer", "kyc_completed", false, "kyc_status", "pending",
                "active_status", 0, "approval_status", "Pending", "process_id", 1, "kyc_remarks", null));
        VERIFIED.remove("mobile:" + mobile);
        VERIFIED.remove("email:" + email);
        log("signed up user " + id);
        return ok(json("{}", "message", "Registration successful", "user_id", id));
    }

    /** {first 5 digits}: the served pincodes that start with them. */
    private static Reply pincodeData(Call c) throws JSONException {
        if (!c.arg.matches("\\d{5}")) throw new Fail(400, "Please enter valid pincode");
        JSONArray all = seed.getJSONArray("pincodes"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getLong("pincode")).startsWith(c.arg)) out.put(all.getJSONObject(i));
        return ok(out);
    }

    // ------------------------------------------------------------------ registration steps and KYC

    /** Where a step leaves a new agent (process 1): the stage a later login resumes at (RegisterScreen's processId). */
    private static final Map<Integer, Integer> STAGE_AFTER = Map.of(1, 2, 2, 3, 3, 4, 4, 5, 5, 9, 9, 6, 6, 6);
    private static final List<Integer> STAGES = List.of(1, 2, 3, 4, 5, 9, 6);

    /** {process}/{step}: process 1 = registration of a pending agent, 2 = re-submission of a rejected KYC. */
    private static Reply updateProcess(Call c) throws JSONException {
        String[] ps = c.arg.split("/");
        int process = ps.length == 2 && ps[0].matches("\\d+") ? Integer.parseInt(ps[0]) : 0;
        int step = ps.length == 2 && ps[1].matches("\\d+") ? Integer.parseInt(ps[1]) : 0;
        String status = c.user.optString("kyc_status");
        JSONObject docs = documents(c.user);
        if (process == 1 && STAGE_AFTER.containsKey(step) && status.equals("pending")) {
            for (int t = 1; step == 9 && t <= KYC_TYPES.length; t++)
                if (docs.getJSONObject(String.valueOf(t)).optInt("file_id") == 0) throw new Fail(400, "Please upload all KYC documents");
            if (step == 6) submitKyc(c.user, docs);
            int now = c.user.optInt("process_id"), next = STAGE_AFTER.get(step);
            if (STAGES.indexOf(next) > STAGES.indexOf(now)) c.user.put("process_id", next);
        } else if (process == 2 && (step == 12 || step == 7) && status.equals("rejected")) {
            for (int t = 1; t <= KYC_TYPES.length; t++)
                if (docs.getJSONObject(String.valueOf(t)).optBoolean("is_rejected")) throw new Fail(400, "Please re-upload the rejected documents");
            if (docs.getJSONObject("4").optBoolean("is_rejected")) {
                if (step == 7) throw new Fail(400, "Please record the KYC video again");
                c.user.put("process_id", 7);
            } else {
                submitKyc(c.user, docs);
            }
        } else if (process != 1 || !STAGE_AFTER.containsKey(step)) {
            throw new Fail(400, "Invalid process step");
        }
        log("user " + c.user.getInt("user_id") + " step " + process + "/" + step + " -> process " + c.user.opt("process_id"));
        return ok(json("{}", "process_id", step));
    }

    /** The KYC (documents and video) is with the back office: a re-submission keeps its remarks for the login's dialog. */
    private static void submitKyc(JSONObject u, JSONObject docs) throws JSONException {
        if (docs.getJSONObject("4").optInt("file_id") == 0) throw new Fail(400, "Please upload the KYC video");
        u.put("kyc_status", "submitted").put("process_id", 6).put("completed_on", java.time.LocalDate.now().toString());
    }

    private static Reply savePersonalDetails(Call c) throws JSONException {
        String pan = field(c.body, "pan").trim();
        JSONObject pin = pincode(field(c.body, "pincode_id"));
        if (field(c.body, "first_name").isBlank() || field(c.body, "last_name").isBlank() || field(c.body, "date_of_birth").isBlank()
                || field(c.body, "address").trim().length() <= 10 || pin == null) throw new Fail(400, "Please fill all the details");
        if (!pan.matches("[A-Z]{5}\\d{4}[A-Z]")) throw new Fail(400, "Please enter valid pancard");
        JSONObject holder = findBy("pan", pan);
        if (holder != null && holder != c.user) throw new Fail(409, "This PAN Card is already registered with us");
        c.user.put("first_name", field(c.body, "first_name").trim()).put("last_name", field(c.body, "last_name").trim())
                .put("date_of_birth", field(c.body, "date_of_birth")).put("address", field(c.body, "address").trim())
                .put("pincode", String.valueOf(pin.getLong("pincode"))).put("pincode_id", pin.getLong("pincode_id")).put("pan", pan);
        if (STAGES.indexOf(c.user.optInt("process_id")) < STAGES.indexOf(5)) c.user.put("process_id", 5);
        return ok(json("{}", "message", "Personal details saved"));
    }

    private static Reply saveBusinessDetails(Call c) throws JSONException {
        String gst = field(c.body, "gst").trim(), pan = field(c.body, "pan").trim(), code = field(c.body, "bank_code");
        JSONObject bank = null, pin = pincode(field(c.body, "pincode_id"));
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) if (banks.getJSONObject(i).getString("bank_code").equals(code)) bank = banks.getJSONObject(i);
        if (field(c.body, "business_name").trim().length() < 3 || field(c.body, "address").trim().length() < 3 || pin == null
                || field(c.body, "account_holder_name").trim().length() < 3) throw new Fail(400, "Please fill all the details");
        if (bank == null) throw new Fail(400, "Please select bank");
        if (!field(c.body, "account_number").matches("\\d{9,18}")) throw new Fail(400, "Please enter valid account number");
        if (!gst.isEmpty() && (!gst.matches("\\d{2}[A-Z]{5}\\d{4}[A-Z][A-Z\\d]Z[A-Z\\d]") || findBy("gst", gst) != null && findBy("gst", gst) != c.user))
            throw new Fail(409, "This gst no is already taken");
        if (!pan.isEmpty() && (!pan.matches("[A-Z]{5}\\d{4}[A-Z]") || findBy("business_pan", pan) != null && findBy("business_pan", pan) != c.user))
            throw new Fail(409, "This pancard is already taken");
        c.user.put("business_name", field(c.body, "business_name").trim()).put("business_address", field(c.body, "address").trim())
                .put("business_pincode_id", pin.getLong("pincode_id")).put("gst", gst).put("business_pan", pan)
                .put("bank_name", bank.getString("bank_name")).put("bank_code", code).put("ifsc", bank.getString("ifsc"))
                .put("account_holder", field(c.body, "account_holder_name").trim()).put("account_number", field(c.body, "account_number"));
        if (STAGES.indexOf(c.user.optInt("process_id")) < STAGES.indexOf(9)) c.user.put("process_id", 9);
        return ok(json("{}", "message", "Business details saved"));
    }

    private static Reply kycDocuments(Call c) throws JSONException {
        JSONObject docs = documents(c.user);
        JSONArray out = new JSONArray();
        for (int t = 1; t <= KYC_TYPES.length; t++) {
            JSONObject d = docs.getJSONObject(String.valueOf(t));
            out.put(json("{}", "id", t, "kyc_document_id", t, "name", KYC_TYPES[t - 1], "status", d.optInt("file_id"),
                    "is_active", true, "is_rejected", d.optBoolean("is_rejected")));
        }
        return ok(json("{}", "documents", out));
    }

    /** Multipart with one "fileItem" part; an image must not be empty, a video may be (a device that cannot record). */
    private static Reply upload(Call c, boolean video) throws JSONException {
        String type = c.type == null ? "" : c.type;
        int b = type.indexOf("boundary=");
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        String boundary = b < 0 ? null : "--" + type.substring(b + 9).replace("\"", "").trim();
        int part = boundary == null ? -1 : body.indexOf("name=\"fileItem\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n" + boundary, start);
        if (end < 0) throw new Fail(400, "No file received");
        int size = end - start - 4;
        if (!video && size == 0) throw new Fail(400, "The file is empty");
        int id = FILES.size() + 1;
        FILES.put(id, json("{}", "user_id", c.user.getInt("user_id"), "video", video, "size", size));
        log("stored file " + id + " (" + size + " bytes" + (video ? ", video" : "") + ")");
        return ok(json("{}", "file_id", id, "status", true));
    }

    private static Reply kycUpdate(Call c) throws JSONException {
        JSONObject file = FILES.get(c.body.optInt("file_id"));
        int type = c.body.optInt("kyc_document_id");
        if (file == null || file.getInt("user_id") != c.user.getInt("user_id")) throw new Fail(400, "Unknown file");
        if (type < 1 || type > KYC_TYPES.length + 1 || file.getBoolean("video") != (type == 4)) throw new Fail(400, "Unknown KYC document");
        documents(c.user).put(String.valueOf(type), json("{}", "file_id", c.body.optInt("file_id"), "is_rejected", false,
                "is_active", c.body.optBoolean("is_active")));
        return ok(new JSONObject());
    }

    private static Reply videoKycMessage(Call c) {
        String name = (c.user.optString("first_name") + " " + c.user.optString("last_name")).trim();
        return ok(json("{}", "video_message", "I, " + (name.isEmpty() ? c.user.optString("email") : name)
                + ", apply for an Evletix agent account with mobile number " + c.user.optString("mobile") + "."));
    }

    /** The agent's KYC documents by type ("1".."3", "4" = video), made on first use; seed "rejected_documents" marks the rejected ones. */
    private static JSONObject documents(JSONObject u) throws JSONException {
        if (!u.has("kyc_documents")) {
            JSONObject docs = new JSONObject();
            JSONArray rejected = u.optJSONArray("rejected_documents");
            for (int t = 1; t <= KYC_TYPES.length + 1; t++) {
                boolean r = false;
                for (int i = 0; rejected != null && i < rejected.length(); i++) r |= rejected.getInt(i) == t;
                docs.put(String.valueOf(t), json("{}", "file_id", r || u.optString("kyc_status").equals("pending") ? 0 : 100 + t, "is_rejected", r));
            }
            u.put("kyc_documents", docs);
        }
        return u.getJSONObject("kyc_documents");
    }

    private static JSONObject pincode(String id) throws JSONException {
        JSONArray all = seed.getJSONArray("pincodes");
        for (int i = 0; i < all.length(); i++) if (String.valueOf(all.getJSONObject(i).getLong("pincode_id")).equals(id)) return all.getJSONObject(i);
        return null;
    }

    static JSONObject findBy(String name, String value) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && value.equalsIgnoreCase(u.optString(name))) return u;
        }
        return null;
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

    interface Handler { Reply handle(Call c) throws Exception; }
    record Route(boolean auth, Handler handler) {}
    /** arg: rest of the path after the route prefix; user: the session's user for [auth] routes; query: the raw query string or null. */
    record Call(String arg, JSONObject body, JSONObject user, String auth, String type, byte[] raw, String query) {}
    record Reply(int code, String body) {}

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static void route(String key, boolean auth, Handler handler) {
        ROUTES.put(key, new Route(auth, handler));
    }

    /** The handler registered for a route, for an area that shares the route with others (by service id). */
    static Handler handler(String key) {
        return ROUTES.get(key).handler();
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
            byte[] body = ex.getRequestBody().readAllBytes();
            String query = ex.getRequestURI().getRawQuery();
            // Query fields (GET ?Version=8) reach the handler as fields of the body.
            if (body.length == 0 && query != null) body = query.getBytes(StandardCharsets.UTF_8);
            reply = dispatch(ex.getRequestMethod(), path,
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Content-Type"), body, query);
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

    private static synchronized Reply dispatch(String method, String path, String auth, String type, byte[] raw, String query) {
        boolean multipart = type != null && type.startsWith("multipart/");
        String rawBody = multipart ? "" : new String(raw, StandardCharsets.UTF_8);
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
                return route.handler.handle(new Call(arg, parseBody(rawBody), user, auth, type, raw, query));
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
    static String field(JSONObject body, String name) {
        return body.isNull(name) ? "" : body.optString(name, "").replace("%20", " ");
    }

    static JSONObject find(String login) {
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
            seed = new JSONObject(Files.readString(p));
            users = seed.getJSONArray("users");
            notifications = seed.getJSONArray("notifications");
            ledger = seed.getJSONArray("ledger");
            appVersion = seed.getInt("app_version");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stub cannot load seed " + p.toAbsolutePath() + ": " + e, e);
        }
        TOKENS.clear();
        RESET_TOKENS.clear();
        OTPS.clear();
        VERIFIED.clear();
        FILES.clear();
        RESETS.forEach(Runnable::run);
        log("loaded " + users.length() + " users from " + p);
    }

    static Reply ok(Object payload) {
        return envelope(200, "service_response_data", payload);
    }

    static Reply failure(int code, String message) {
        return envelope(code, "service_response_error", json("{}", "message", message));
    }

    private static Reply envelope(int code, String key, Object actionData) {
        return new Reply(code, json("{}", "service_response_code", code, key, json("{}", "action_data", actionData)).toString());
    }

    /** Parses source and puts the given key/value pairs (null value = JSON null); wraps the checked JSONException. */
    static JSONObject json(String source, Object... keyValues) {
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

    /** Another data file beside the seed: an area's own seed. */
    static JSONObject data(String file) {
        Path p = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")).resolveSibling(file);
        try {
            return new JSONObject(Files.readString(p));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend stub cannot load " + p.toAbsolutePath() + ": " + e, e);
        }
    }

    /** A date as the app's screens send it: yyyy/MM/dd, yyyy-MM-dd, MM-dd-yyyy, MM/dd/yyyy or dd MMM yyyy; null when blank or "null". */
    static java.time.LocalDate date(String text) {
        String t = text == null ? "" : text.trim().replace("%20", " ");
        if (t.isEmpty() || t.equals("null")) return null;
        for (String pattern : new String[]{"uuuu/MM/dd", "uuuu-MM-dd", "MM-dd-uuuu", "MM/dd/uuuu", "dd MMM uuuu", "dd-MM-uuuu"}) {
            try {
                return java.time.LocalDate.parse(t, java.time.format.DateTimeFormatter.ofPattern(pattern, java.util.Locale.ENGLISH));
            } catch (java.time.format.DateTimeParseException e) {
                // next pattern
            }
        }
        throw new Fail(400, "Invalid date " + t);
    }

    /** Takes an amount from the agent's wallet balance; refused when it exceeds the balance. Answers the new balance. */
    static double debit(JSONObject user, double amount) {
        double balance = user.optDouble("balance", 0);
        if (amount <= 0) throw new Fail(400, "Invalid amount");
        if (amount > balance) throw new Fail(402, "Insufficient wallet balance");
        balance = Math.round((balance - amount) * 100) / 100.0;
        try { user.put("balance", balance); } catch (JSONException e) { throw new IllegalStateException(e); }
        return balance;
    }

    static JSONObject copy(JSONObject o) {
        return json(o.toString());
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }
}
