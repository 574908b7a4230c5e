/*
 * Dmt: the backend stand-in's money-transfer service (/remittance/*, the DMT report, the bank list with IFSC).
 * State: the channels, banks and bank accounts of dmt.json, and the senders (per mobile and channel, with the part
 * of the channel's monthly limit they used), beneficiaries, OTPs and transfer legs since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Dmt {
    /** Largest amount of one leg of a transfer; a larger transfer is recorded as several legs. */
    static final double LEG = 5000;
    private static JSONObject data = new JSONObject();
    private static JSONArray senders = new JSONArray(), beneficiaries = new JSONArray(), legs = new JSONArray();
    private static final Map<String, String> OTPS = new HashMap<>(); // "<mobile>:<channel>[:<beneficiary>]" -> OTP

    private Dmt() {}

    static void install() {
        route("GET /remittance/get-channels", true, c -> ok(channelList()));
        route("POST /remittance/is-sender-registered", true, Dmt::isRegistered);
        route("POST /remittance/sender-balance", true, Dmt::balance);
        route("POST /remittance/register-sender", true, Dmt::registerSender);
        route("POST /remittance/get-beneficiaries", true, Dmt::beneficiaries);
        route("POST /remittance/validate-beneficiary", true, Dmt::validate);
        route("GET /remittance/get-service-charge", true, Dmt::serviceCharge);
        route("POST /remittance/register-beneficiary", true, Dmt::registerBeneficiary);
        route("POST /remittance/verify-otp", true, Dmt::verifyOtp);
        route("POST /remittance/transfer-fund-full", true, Dmt::transfer);
        route("GET /remittance/get-agent-transaction", true, Dmt::agentTransactions);
        route("GET /remittance/get-transaction-details", true, Dmt::details);
        // The b2b report is shared by the services: other service ids go to the handler installed before.
        Handler others = handler("POST /b2b-reports/get-b2b-reports");
        route("POST /b2b-reports/get-b2b-reports", true, c -> c.body().optInt("service_id") == 1 ? report(c) : others.handle(c));
        route("GET /Miscellaneous/get-banks", true, c -> ok(banks()));
        RESETS.add(() -> {
            data = BackendStub.data("dmt.json");
            senders = data.optJSONArray("senders");
            beneficiaries = data.optJSONArray("beneficiaries");
            legs = data.optJSONArray("transactions");
            OTPS.clear();
        });
    }

    /** The OTP last sent for a sender (beneficiaryId null) or a beneficiary (for tests). */
    public static synchronized String otp(String mobile, String channel, String beneficiaryId) {
        return OTPS.get(mobile + ":" + channel + (beneficiaryId == null ? "" : ":" + beneficiaryId));
    }

    /** A copy of the sender's record on the channel, with "used" (for tests). */
    public static synchronized JSONObject sender(String mobile, String channel) {
        JSONObject s = find(senders, "mobile", mobile, "channel", channel);
        return s == null ? null : copy(s);
    }

    private static JSONArray channelList() {
        JSONArray out = new JSONArray();
        JSONArray all = data.optJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject view = copy(all.optJSONObject(i));
            view.remove("otp");
            view.remove("monthly_limit");
            out.put(view);
        }
        return out;
    }

    private static JSONObject channel(String name) {
        JSONObject ch = find(data.optJSONArray("channels"), "channel_name", name);
        if (ch == null) throw new Fail(400, "Please select channel");
        return ch;
    }

    /** The channel after this one in the list, or null. */
    private static String nextChannel(String name) {
        JSONArray all = data.optJSONArray("channels");
        for (int i = 0; i < all.length() - 1; i++) {
            if (all.optJSONObject(i).optString("channel_name").equals(name)) return all.optJSONObject(i + 1).optString("channel_name");
        }
        return null;
    }

    private static String mobile(String text) {
        String m = text.trim();
        if (!m.matches("[6-9]\\d{9}")) throw new Fail(400, "Please enter valid mobile number");
        return m;
    }

    private static String sendOtp(String key) {
        String otp = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        OTPS.put(key, otp);
        log("DMT OTP for " + key + ": " + otp);
        return otp;
    }

    /** {mobile}, body channel: status REGISTERED, NOTREGISTERED or OTPPENDING; otp_required when an OTP is awaited. */
    private static Reply isRegistered(Call c) {
        String channel = channel(field(c.body(), "channel")).optString("channel_name");
        JSONObject s = find(senders, "mobile", mobile(c.arg()), "channel", channel);
        String status = s == null ? "NOTREGISTERED" : s.optString("status");
        return ok(json("{}", "status", status, "otp_required", status.equals("OTPPENDING")));
    }

    private static double remaining(JSONObject sender) {
        return channel(sender.optString("channel")).optDouble("monthly_limit") - sender.optDouble("used");
    }

    /** {mobile}, body channel: the sender and what is left of the channel's monthly limit. */
    private static Reply balance(Call c) {
        JSONObject s = find(senders, "mobile", mobile(c.arg()), "channel", field(c.body(), "channel"));
        if (s == null || !s.optString("status").equals("REGISTERED")) throw new Fail(404, "Sender is not registered on this channel");
        double left = remaining(s);
        return ok(json("{}", "mobile", s.optString("mobile"), "first_name", s.optString("first_name"), "last_name", s.optString("last_name"),
                "address", s.optString("address"), "channel", s.optString("channel"),
                "sender_name", s.optString("first_name") + " " + s.optString("last_name"), "balance", left,
                "transfer_enabled", left >= 100, "balance_exhausted", left < 100, "next_channel", nextChannel(s.optString("channel"))));
    }

    /** Body mobile, first_name, last_name, address, channel: registers the sender; an OTP is sent when the channel asks for one. */
    private static Reply registerSender(Call c) throws JSONException {
        String mobile = mobile(field(c.body(), "mobile"));
        JSONObject ch = channel(field(c.body(), "channel"));
        String channel = ch.optString("channel_name");
        if (field(c.body(), "first_name").trim().isEmpty() || field(c.body(), "last_name").trim().isEmpty()) throw new Fail(400, "Please fill all the details");
        JSONObject s = find(senders, "mobile", mobile, "channel", channel);
        if (s != null && s.optString("status").equals("REGISTERED")) {
            return ok(json("{}", "status", "REGISTERED", "message", "Sender is already registered", "otp_required", false));
        }
        if (s == null) {
            s = json("{}", "mobile", mobile, "channel", channel, "used", 0);
            senders.put(s);
        }
        boolean otp = ch.optBoolean("otp");
        s.put("first_name", field(c.body(), "first_name").trim()).put("last_name", field(c.body(), "last_name").trim())
                .put("address", field(c.body(), "address").trim()).put("status", otp ? "OTPPENDING" : "REGISTERED");
        if (!otp) return ok(json("{}", "status", "REGISTERED", "message", "Sender registered successfully", "otp_required", false));
        sendOtp(mobile + ":" + channel);
        return ok(json("{}", "status", "OTPPENDING", "message", "OTP sent to " + mobile, "otp_required", true,
                "otp_reference_id", "OTP" + mobile.substring(6)));
    }

    private static JSONObject registeredSender(String mobileText, String channelName) {
        JSONObject s = find(senders, "mobile", mobile(mobileText), "channel", channel(channelName).optString("channel_name"));
        if (s == null || !s.optString("status").equals("REGISTERED")) throw new Fail(404, "Sender is not registered on this channel");
        return s;
    }

    /** {mobile}, body channel: the sender's beneficiaries on the channel. */
    private static Reply beneficiaries(Call c) throws JSONException {
        JSONObject s = registeredSender(c.arg(), field(c.body(), "channel"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject b = beneficiaries.getJSONObject(i);
            if (b.optString("sender_mobile").equals(s.optString("mobile")) && b.optString("channel").equals(s.optString("channel"))) out.put(copy(b));
        }
        return ok(out);
    }

    /** Body sender_mobile_number, beneficiary_account_number, beneficiary_ifsc_code: the holder's name at the bank. */
    private static Reply validate(Call c) {
        JSONObject a = account(field(c.body(), "beneficiary_account_number"), field(c.body(), "beneficiary_ifsc_code"));
        if (a == null) throw new Fail(404, "Account not found, please check the account number and IFSC");
        return ok(json("{}", "account_holder_name", a.optString("holder_name")));
    }

    private static JSONObject account(String number, String ifsc) {
        JSONArray all = data.optJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.optJSONObject(i);
            if (a.optString("account_number").equals(number.trim()) && a.optString("ifsc").equalsIgnoreCase(ifsc.trim())) return a;
        }
        return null;
    }

    /** 1% of the amount, at least 10. */
    static double charge(double amount) {
        return Math.max(10, Math.round(amount) / 100.0);
    }

    /** {channel}/{amount}: the service charge. */
    private static Reply serviceCharge(Call c) {
        String[] p = c.arg().replace("%20", " ").split("/");
        channel(p[0]);
        try {
            double amount = Double.parseDouble(p.length > 1 ? p[1] : "");
            if (amount <= 0) throw new NumberFormatException();
            return ok(json("{}", "service_charge", charge(amount)));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid amount");
        }
    }

    /** Body sender_mobile_number, beneficiary_account_number, beneficiary_ifsc_code, beneficiary_name, beneficiary_mobile or bank_name, channel. */
    private static Reply registerBeneficiary(Call c) throws JSONException {
        JSONObject s = registeredSender(field(c.body(), "sender_mobile_number"), field(c.body(), "channel"));
        String number = field(c.body(), "beneficiary_account_number").trim(), ifsc = field(c.body(), "beneficiary_ifsc_code").trim().toUpperCase();
        String name = field(c.body(), "beneficiary_name").trim();
        if (number.isEmpty() || ifsc.isEmpty() || name.isEmpty()) throw new Fail(400, "Please fill all the details");
        JSONObject b = find(beneficiaries, "sender_mobile", s.optString("mobile"), "channel", s.optString("channel"), "account_number", number);
        boolean otp = channel(s.optString("channel")).optBoolean("otp");
        if (b == null) {
            JSONObject bank = find(data.optJSONArray("banks"), "ifsc", ifsc);
            String bankName = field(c.body(), "bank_name").isEmpty() && bank != null ? bank.optString("bank_name") : field(c.body(), "bank_name");
            b = json("{}", "beneficiary_id", "B" + (beneficiaries.length() + 1), "sender_mobile", s.optString("mobile"), "channel", s.optString("channel"),
                    "beneficiary_name", name, "account_number", number, "mobile", field(c.body(), "beneficiary_mobile"), "ifsc", ifsc,
                    "bank_name", bankName, "verified", account(number, ifsc) != null, "registered", !otp);
            beneficiaries.put(b);
        }
        String id = b.optString("beneficiary_id");
        if (b.optBoolean("registered")) {
            return ok(json("{}", "status", "REGISTERED", "message", "Beneficiary registered successfully", "otp_required", false, "reference_id", id, "beneficiary_id", id));
        }
        sendOtp(s.optString("mobile") + ":" + s.optString("channel") + ":" + id);
        return ok(json("{}", "status", "OTPPENDING", "message", "OTP sent to " + s.optString("mobile"), "otp_required", true, "reference_id", id, "beneficiary_id", id));
    }

    /** Body mobile, channel, otp, for_beneficiary, beneficiary_id: completes the sender's or the beneficiary's registration. */
    private static Reply verifyOtp(Call c) throws JSONException {
        String mobile = field(c.body(), "mobile"), channel = field(c.body(), "channel"), id = field(c.body(), "beneficiary_id");
        boolean forBeneficiary = c.body().optBoolean("for_beneficiary");
        String key = mobile + ":" + channel + (forBeneficiary ? ":" + id : "");
        String otp = OTPS.get(key);
        if (otp == null || !otp.equals(field(c.body(), "otp").trim())) throw new Fail(400, "Invalid OTP");
        OTPS.remove(key);
        if (forBeneficiary) {
            JSONObject b = find(beneficiaries, "beneficiary_id", id);
            if (b != null) b.put("registered", true);
        } else {
            JSONObject s = find(senders, "mobile", mobile, "channel", channel);
            if (s != null) s.put("status", "REGISTERED");
        }
        return ok(json("{}", "message", "OTP verified"));
    }

    /**
     * Body sender_mobile_number, amount, beneficiary_id, channel, imps, service_charge: debits amount and charge from the
     * agent's wallet and the amount from the sender's limit, and records the legs (IMPS at once successful, NEFT pending).
     */
    private static Reply transfer(Call c) throws JSONException {
        JSONObject s = registeredSender(field(c.body(), "sender_mobile_number"), field(c.body(), "channel"));
        JSONObject b = find(beneficiaries, "beneficiary_id", field(c.body(), "beneficiary_id"));
        if (b == null || !b.optString("sender_mobile").equals(s.optString("mobile")) || !b.optString("channel").equals(s.optString("channel"))
                || !b.optBoolean("registered")) throw new Fail(404, "Beneficiary is not registered on this channel");
        double amount = c.body().optDouble("amount", 0);
        if (amount < 100) throw new Fail(400, "Transfer amount should be at least 100");
        if (amount > remaining(s)) throw new Fail(400, "Amount exceeds the sender's available limit");
        double charge = charge(amount);
        if (Math.abs(c.body().optDouble("service_charge", 0) - charge) > 0.001) throw new Fail(400, "Service charge has changed, please try again");
        debit(c.user(), amount + charge);
        s.put("used", s.optDouble("used") + amount);
        boolean imps = c.body().optBoolean("imps");
        String reference = "R" + (2001 + legs.length());
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (double left = amount; left > 0; left -= LEG) {
            legs.put(json("{}", "transaction_id", "DMT" + (2001 + legs.length()), "reference_id", reference, "agent_id", c.user().getInt("user_id"),
                    "date_time", now, "amount", Math.min(left, LEG), "status", imps ? "Successful" : "Pending", "status_id", imps ? 1 : 2,
                    "sender_mobile", s.optString("mobile"), "sender_name", s.optString("first_name") + " " + s.optString("last_name"),
                    "beneficiary_name", b.optString("beneficiary_name"), "account_number", b.optString("account_number"),
                    "bank_name", b.optString("bank_name"), "ifsc", b.optString("ifsc"), "channel", s.optString("channel"),
                    "agent_name", c.user().optString("first_name") + " " + c.user().optString("last_name"),
                    "service_charge", left == amount ? charge : 0));
        }
        log("DMT transfer " + reference + " of " + amount + " by user " + c.user().getInt("user_id"));
        return ok(json("{}", "reference_id", reference, "next_channel", nextChannel(s.optString("channel")), "message", "Transfer accepted"));
    }

    private static boolean mine(JSONObject leg, Call c) throws JSONException {
        return leg.optInt("agent_id") == c.user().getInt("user_id");
    }

    /** {x}/DMT: the agent's legs whose reference, transaction id or sender mobile is x; top10/DMT: the agent's last ten. */
    private static Reply agentTransactions(Call c) throws JSONException {
        String x = c.arg().replaceFirst("/DMT$", "").trim();
        JSONArray out = new JSONArray();
        for (int i = legs.length() - 1; i >= 0; i--) {
            JSONObject leg = legs.getJSONObject(i);
            if (!mine(leg, c)) continue;
            if (x.equals("top10") ? out.length() < 10 : x.equals(leg.optString("reference_id")) || x.equalsIgnoreCase(leg.optString("transaction_id"))
                    || x.equals(leg.optString("sender_mobile"))) out.put(copy(leg));
        }
        return ok(out);
    }

    /** ?transactionid=x: the leg's current status. */
    private static Reply details(Call c) throws JSONException {
        String id = field(c.body(), "transactionid");
        JSONObject leg = find(legs, "transaction_id", id);
        if (leg == null || !mine(leg, c)) throw new Fail(404, "Transaction not found");
        return ok(json("{}", "transaction_id", id, "status", leg.optString("status")));
    }

    /** Body service_id 1 (DMT), status_id (0 all, 1 successful, 2 pending, 3 rejected, 4 refunded), from_date, to_date: the agent's legs. */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        int status = c.body().optInt("status_id");
        JSONArray out = new JSONArray();
        for (int i = legs.length() - 1; i >= 0; i--) {
            JSONObject leg = legs.getJSONObject(i);
            LocalDate on = LocalDate.parse(leg.getString("date_time").substring(0, 10));
            if (!mine(leg, c) || (status != 0 && leg.optInt("status_id") != status)
                    || (from != null && on.isBefore(from)) || (to != null && on.isAfter(to))) continue;
            out.put(json("{}", "transaction_id", leg.optString("transaction_id"), "reference_no", leg.optString("reference_id"), "amount", leg.optDouble("amount"),
                    "sender_mobile", leg.optString("sender_mobile"), "status", leg.optString("status"), "bank_name", leg.optString("bank_name"),
                    "date_time", leg.optString("date_time")));
        }
        return ok(out);
    }

    private static JSONArray banks() {
        JSONArray out = new JSONArray();
        JSONArray all = data.optJSONArray("banks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = copy(all.optJSONObject(i));
            out.put(json(b.toString(), "bank_logo", baseUrl + "/images/" + b.optString("bank_logo")));
        }
        return out;
    }

    /** The first record whose fields have the given values (name, value pairs). */
    private static JSONObject find(JSONArray list, String... pairs) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            boolean match = o != null;
            for (int k = 0; match && k < pairs.length; k += 2) match = pairs[k + 1] != null && pairs[k + 1].equals(o.optString(pairs[k]));
            if (match) return o;
        }
        return null;
    }
}
