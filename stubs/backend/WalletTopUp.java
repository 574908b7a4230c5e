/*
 * Wallet top-up: the backend stand-in's add-fund service (gateway key and charges, deposits, payment
 * initiate and status, the company's bank accounts, offline deposit requests and their report,
 * virtual accounts, deposit history) and the payment gateway the Razorpay Custom UI stand-in
 * (stubs/razorpay) talks to. State: the settings of wallettopup.json, and the deposits, orders,
 * offline requests and virtual accounts made since the last reset. A gateway payment stays unpaid
 * unless a test marks its order paid with markPaid.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WalletTopUp {
    /** payment_mode of an offline (bank) deposit request. */
    static final int OFFLINE = 4;
    private static JSONObject data = new JSONObject();
    private static JSONArray deposits = new JSONArray(), requests = new JSONArray();
    private static final Map<Integer, String> ACCOUNTS = new HashMap<>(); // user_id -> account code
    private static final Set<String> PAID = new HashSet<>(); // order ids a test marked paid

    private WalletTopUp() {}

    static void install() {
        route("GET /wallet/get-all-pg-charges", true, c -> ok(data.getJSONArray("pg_charges")));
        route("POST /wallet/deposit", true, WalletTopUp::deposit);
        route("POST /payment/initiate", true, WalletTopUp::initiate);
        route("GET /wallet/check-pg-pending-status", true, WalletTopUp::status);
        route("GET /wallet/parent-bank-details", true, c -> ok(data.getJSONArray("parent_banks")));
        route("GET /wallet/history", true, WalletTopUp::history);
        route("GET /wallet/cdm-get-accode", true, c -> ok(json("{}", "account_code", ACCOUNTS.get(c.user().getInt("user_id")))));
        route("GET /wallet/cdm-save-accode", true, WalletTopUp::createAccount);
        route("GET /wallet/org-bank-host", true, WalletTopUp::accountDetails);
        route("GET /razorpay/methods", false, c -> gateway(c) ? new Reply(200, data.getJSONObject("payment_methods").toString()) : refused());
        route("POST /razorpay/payments", false, WalletTopUp::pay);
        Handler reports = handler("POST /b2b-reports/get-b2b-account-reports");
        route("POST /b2b-reports/get-b2b-account-reports", true,
                c -> "Deposit".equals(field(c.body(), "report_type")) ? report(c) : reports.handle(c));
        RESETS.add(() -> {
            data = BackendStub.data("wallettopup.json");
            deposits = new JSONArray();
            requests = new JSONArray();
            ACCOUNTS.clear();
            PAID.clear();
        });
    }

    /** Lets the gateway accept the payment of an order (a test's own call). */
    public static synchronized void markPaid(String orderId) {
        PAID.add(orderId);
    }

    /** PG: amount, payment_mode, service_charge. Offline (payment_mode 4): amount, bank_id, deposit_date, transfer_mode, remark. */
    private static Reply deposit(Call c) throws JSONException {
        JSONObject b = c.body();
        double amount = b.optDouble("amount", 0);
        if (amount <= 0) throw new Fail(400, "Please enter valid amount");
        int mode = b.optInt("payment_mode");
        if (mode == OFFLINE) return offlineRequest(c, amount);
        JSONObject pg = byField(data.getJSONArray("pg_charges"), "payment_mode", String.valueOf(mode));
        if (pg == null) throw new Fail(400, "Payment mode not available");
        double charge = "PERCENT".equals(pg.getString("charge_type")) ? pg.getDouble("charge_value") / 100 * amount : pg.getDouble("charge_value");
        if (Math.abs(charge - b.optDouble("service_charge", -1)) > 0.01) throw new Fail(400, "Service charge mismatch");
        String id = "TXN" + (100001 + deposits.length());
        String total = String.format("%.2f", amount + charge);
        deposits.put(json("{}", "transaction_id", id, "user_id", c.user().getInt("user_id"), "mobile", c.user().optString("mobile"),
                "amount", amount, "service_charge", charge, "total", total, "payment_mode", mode, "status", "Pending",
                "created_on", LocalDate.now().toString(), "remark", "", "order_id", null));
        log("deposit " + id + " of " + amount + " by user " + c.user().getInt("user_id"));
        return ok(json("{}", "transaction_id", id, "vendor", "Razorpay", "amount", total, "payment_mode", new JSONArray().put(mode),
                "product_info", "deposit-pg"));
    }

    private static Reply offlineRequest(Call c, double amount) throws JSONException {
        JSONObject b = c.body();
        JSONObject bank = byField(data.getJSONArray("parent_banks"), "bank_id", field(b, "bank_id"));
        if (bank == null) throw new Fail(400, "Please select bank");
        String mode = data.getJSONObject("transfer_modes").optString(field(b, "transfer_mode"), "");
        if (mode.isEmpty()) throw new Fail(400, "Please select deposit mode");
        if (field(b, "deposit_date").isEmpty()) throw new Fail(400, "Please select date");
        if (field(b, "remark").trim().isEmpty()) throw new Fail(400, "Please enter remark");
        String id = "DR" + (5001 + requests.length());
        requests.put(json("{}", "request_id", id, "user_id", c.user().getInt("user_id"), "amount", amount,
                "bank_name", bank.getString("bank_name"), "transfer_mode", mode, "deposit_date", field(b, "deposit_date"),
                "remark", field(b, "remark"), "status", "Pending", "created_on", LocalDate.now().toString()));
        log("offline deposit request " + id + " by user " + c.user().getInt("user_id"));
        return ok(json("{}", "request_id", id, "message", "Deposit request submitted successfully. Request id " + id));
    }

    /** ?showoptions=true: the gateway key. Else the deposit's initiate request: an order, answered with the gateway URL carrying order_id. */
    private static Reply initiate(Call c) throws JSONException {
        if (c.query() != null && c.query().contains("showoptions=true")) return ok(json("{}", "gateway_key", data.getString("gateway_key")));
        JSONObject deposit = deposit(c.user(), field(c.body(), "transaction_id"));
        if (deposit == null || !"Pending".equals(deposit.getString("status"))) throw new Fail(400, "Invalid transaction");
        if (!deposit.getString("total").equals(field(c.body(), "amount"))) throw new Fail(400, "Amount mismatch");
        String order = "order_" + deposit.getString("transaction_id");
        deposit.put("order_id", order);
        return ok(start() + "/razorpay/checkout?order_id=" + order);
    }

    /** ?transactionid=: the gateway status of one of the agent's deposits, as a message. */
    private static Reply status(Call c) throws JSONException {
        JSONObject deposit = deposit(c.user(), field(c.body(), "transactionid"));
        String message = deposit == null ? "Invalid Transaction" : switch (deposit.getString("status")) {
            case "Successful" -> "Transaction successful";
            case "Failed" -> "Transaction failed";
            default -> "Transaction pending";
        };
        return ok(json("{}", "message", message));
    }

    /** The agent's gateway deposits, newest first. */
    private static Reply history(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = deposits.length() - 1; i >= 0; i--) {
            JSONObject d = deposits.getJSONObject(i);
            if (d.getInt("user_id") != c.user().getInt("user_id")) continue;
            out.put(json("{}", "transaction_id", d.get("transaction_id"), "created_on", d.get("created_on"), "status", d.get("status"),
                    "mobile", d.get("mobile"), "remark", d.get("remark"), "amount", d.get("amount"), "service_charge", d.get("service_charge")));
        }
        return ok(out);
    }

    /** report_type "Deposit", from_date/to_date: the agent's offline deposit requests made in that range. */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        if (from == null || to == null) throw new Fail(400, "Invalid date");
        if (to.isBefore(from)) throw new Fail(400, "To date is before from date");
        JSONArray out = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            LocalDate on = LocalDate.parse(r.getString("created_on"));
            if (r.getInt("user_id") != c.user().getInt("user_id") || on.isBefore(from) || on.isAfter(to)) continue;
            JSONObject view = copy(r);
            view.remove("user_id");
            out.put(view);
        }
        return ok(out);
    }

    /** {code}: the agent's virtual account, 10 letters or digits. */
    private static Reply createAccount(Call c) throws JSONException {
        String code = c.arg().trim();
        if (!code.matches("[A-Za-z0-9]{10}")) throw new Fail(400, "Please enter valid account code");
        if (ACCOUNTS.containsKey(c.user().getInt("user_id"))) throw new Fail(409, "Virtual account already exists");
        if (ACCOUNTS.containsValue(code.toUpperCase())) throw new Fail(409, "This account code is already taken");
        ACCOUNTS.put(c.user().getInt("user_id"), code.toUpperCase());
        return ok(json("{}", "account_code", code.toUpperCase(), "message", "Virtual account created successfully"));
    }

    private static Reply accountDetails(Call c) throws JSONException {
        String code = ACCOUNTS.get(c.user().getInt("user_id"));
        if (code == null) throw new Fail(404, "Virtual account not found");
        JSONObject bank = data.getJSONObject("virtual_account_bank");
        return ok(json("{}", "beneficiary_name", (c.user().optString("first_name") + " " + c.user().optString("last_name")).trim(),
                "account_number", bank.getString("prefix") + code, "ifsc", bank.getString("ifsc"), "bank_name", bank.getString("bank_name")));
    }

    /** The gateway: a payment of a known order and its amount (paise); paid only when the test marked the order paid. */
    private static Reply pay(Call c) throws JSONException {
        if (!gateway(c)) return refused();
        JSONObject deposit = null;
        for (int i = 0; i < deposits.length(); i++) {
            if (field(c.body(), "order_id").equals(deposits.getJSONObject(i).optString("order_id"))) deposit = deposits.getJSONObject(i);
        }
        if (deposit == null || Math.round(Double.parseDouble(deposit.getString("total")) * 100) != c.body().optLong("amount")) {
            return gatewayError("Invalid order or amount", null, field(c.body(), "order_id"));
        }
        String paymentId = "pay_" + deposit.getString("transaction_id");
        // Razorpay settles a payment through the payer's own authorisation, so nothing like this
        // test switch exists there; in this stub every payment fails with a 400 error until
        // markPaid has named its order, even when the order and amount check out.
        if (!PAID.contains(deposit.getString("order_id"))) {
            log("payment " + paymentId + " not paid");
            return gatewayError("Payment failed", paymentId, deposit.getString("order_id"));
        }
        if (!"Successful".equals(deposit.getString("status"))) {
            deposit.put("status", "Successful");
            JSONObject user = find(String.valueOf(deposit.getInt("user_id")));
            user.put("balance", Math.round((user.optDouble("balance", 0) + deposit.getDouble("amount")) * 100) / 100.0);
        }
        return new Reply(200, json("{}", "razorpay_payment_id", paymentId).toString());
    }

    private static boolean gateway(Call c) {
        return c.query() != null && c.query().contains("key_id=" + data.optString("gateway_key"));
    }

    private static Reply refused() {
        return new Reply(401, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"The api key provided is invalid\"}}");
    }

    private static Reply gatewayError(String description, String paymentId, String orderId) {
        JSONObject metadata = json("{}", "order_id", orderId);
        if (paymentId != null) metadata = json(metadata.toString(), "payment_id", paymentId);
        return new Reply(400, json("{}", "error", json("{}", "code", "BAD_REQUEST_ERROR", "description", description,
                "reason", "payment_failed", "metadata", metadata)).toString());
    }

    private static JSONObject deposit(JSONObject user, String id) throws JSONException {
        for (int i = 0; i < deposits.length(); i++) {
            JSONObject d = deposits.getJSONObject(i);
            if (d.getString("transaction_id").equals(id) && d.getInt("user_id") == user.getInt("user_id")) return d;
        }
        return null;
    }

    private static JSONObject byField(JSONArray list, String name, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (!value.isEmpty() && value.equals(field(list.optJSONObject(i), name))) return list.optJSONObject(i);
        }
        return null;
    }
}
