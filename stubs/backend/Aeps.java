/*
 * Aeps: the backend stand-in's AEPS endpoints. State: the banks and the customers' bank accounts
 * (Aadhaar number and bank, balance, statement) of aeps.json, and the AEPS transactions made since
 * the last reset. A withdrawal takes the amount from the customer's account and credits the agent's
 * wallet; it stays Pending until a status check settles it.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Aeps {
    private static JSONObject data = new JSONObject();
    private static JSONArray transactions = new JSONArray();
    private static final String[] STATUS = {"", "Successful", "Pending", "Rejected", "Refunded"};

    private Aeps() {}

    static void install() {
        route("GET /aeps/get-user-top-banks", true, c -> banks(true));
        route("GET /aeps/get-all-banks", true, c -> banks(false));
        route("POST /aeps/initiate", true, Aeps::initiate);
        route("GET /aeps/check-status", true, Aeps::checkStatus);
        route("GET /aeps/get-transaction-list", true, Aeps::list);
        route("POST /partner-reports/get-partner-reports", true, Aeps::report);
        RESETS.add(() -> {
            data = BackendStub.data("aeps.json");
            transactions = new JSONArray();
        });
    }

    private static Reply banks(boolean top) throws JSONException {
        JSONArray out = new JSONArray(), all = data.getJSONArray("banks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = copy(all.getJSONObject(i));
            if (top && !b.optBoolean("top")) continue;
            b.remove("top");
            b.put("bank_logo", System.getProperty("api.base.url", "") + b.getString("bank_logo"));
            out.put(b);
        }
        return ok(out);
    }

    /** Body: mobile, bank_id, transaction_type (Withdrawal, Statement, Enquiry), aadhar_number, finger_print (PID XML), amount. */
    private static Reply initiate(Call c) throws JSONException {
        String type = field(c.body(), "transaction_type"), aadhaar = field(c.body(), "aadhar_number");
        String pid = field(c.body(), "finger_print");
        if (!pid.contains("<Skey") || !pid.contains("<Data")) throw new Fail(400, "Invalid fingerprint data");
        if (!field(c.body(), "mobile").matches("\\d{10}")) throw new Fail(400, "Invalid mobile number");
        JSONObject account = null, bank = null;
        JSONArray accounts = data.getJSONArray("accounts"), banks = data.getJSONArray("banks");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("aadhar_number").equals(aadhaar) && a.getString("bank_id").equals(field(c.body(), "bank_id"))) account = a;
        }
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_id").equals(field(c.body(), "bank_id"))) bank = banks.getJSONObject(i);
        }
        if (account == null || bank == null) throw new Fail(404, "Aadhaar number is not linked with this bank");
        double amount = 0;
        int status = 1;
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (type.equals("Withdrawal")) {
            amount = c.body().optDouble("amount", 0);
            if (amount < 100 || amount > 10000) throw new Fail(400, "Amount must be between 100 and 10000");
            if (amount > account.getDouble("balance")) throw new Fail(402, "Insufficient balance in the customer's account");
            account.put("balance", Math.round((account.getDouble("balance") - amount) * 100) / 100.0);
            account.getJSONArray("statement").put(json("{}", "date", now.substring(0, 10), "txn_type", "Dr",
                    "amount", String.format("%.2f", amount), "narration", "AEPS WDL " + c.user().optString("comp_code")));
            c.user().put("balance", Math.round((c.user().optDouble("balance", 0) + amount) * 100) / 100.0);
            status = 2;
        } else if (!type.equals("Statement") && !type.equals("Enquiry")) {
            throw new Fail(400, "Unknown transaction type");
        }
        JSONArray statement = account.getJSONArray("statement"), last = new JSONArray();
        for (int i = Math.max(0, statement.length() - 10); i < statement.length(); i++) last.put(statement.get(i));
        String balance = String.format("%.2f", account.getDouble("balance"));
        JSONObject t = json("{}", "transaction_id", "AEPS" + (100001 + transactions.length()), "user_id", c.user().getInt("user_id"),
                "status_id", status, "status_name", STATUS[status], "bank_rrn", String.valueOf(500000000000L + transactions.length()),
                "mobile", field(c.body(), "mobile"), "bank_name", bank.getString("bank_name"), "aadhar_number", aadhaar,
                "transaction_type", type, "amount", String.format("%.2f", amount), "balance_amount", balance, "current_balance", balance,
                "inserted_on", now, "message", type + " request accepted",
                "mini_statement_structure_model", type.equals("Statement") ? last.toString() : null);
        transactions.put(t);
        log("aeps " + type + " " + t.getString("transaction_id") + " for user " + c.user().getInt("user_id"));
        return ok(view(t));
    }

    /** ?transactionid=ID: a pending withdrawal is settled by the bank; answers the status name. */
    private static Reply checkStatus(Call c) throws JSONException {
        JSONObject t = byId(c, field(c.body(), "transactionid"));
        if (t.getInt("status_id") == 2) t.put("status_id", 1).put("status_name", STATUS[1]);
        return ok(t.getString("status_name"));
    }

    /** {top10 | search text}/AEPS: the agent's transactions, newest first; a search matches the id, Aadhaar or mobile. */
    private static Reply list(Call c) throws JSONException {
        String search = c.arg().split("/")[0].replace("%20", " ");
        JSONArray out = new JSONArray();
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject t = transactions.getJSONObject(i);
            if (t.getInt("user_id") != c.user().getInt("user_id")) continue;
            if (search.equals("top10") ? out.length() == 10 : !(t.getString("transaction_id").contains(search)
                    || t.getString("aadhar_number").contains(search) || t.getString("mobile").contains(search))) continue;
            out.put(view(t));
        }
        return ok(out);
    }

    /** Body: service_id (7), status_id (0 all, 1 successful, 2 pending, 3 rejected, 4 refunded), from_date, to_date. */
    private static Reply report(Call c) throws JSONException {
        if (c.body().optInt("service_id") != 7) throw new Fail(400, "Unknown service");
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        int status = c.body().optInt("status_id");
        JSONArray out = new JSONArray();
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject t = transactions.getJSONObject(i);
            LocalDate on = LocalDate.parse(t.getString("inserted_on").substring(0, 10));
            if (t.getInt("user_id") != c.user().getInt("user_id") || (status != 0 && t.getInt("status_id") != status)
                    || (from != null && on.isBefore(from)) || (to != null && on.isAfter(to))) continue;
            out.put(json("{}", "transaction_id", t.get("transaction_id"), "rrn_number", t.get("bank_rrn"),
                    "transaction_type", t.get("transaction_type"), "status", t.get("status_name"), "source", "app",
                    "aadhar_number", t.get("aadhar_number"), "date", t.get("inserted_on"), "amount", t.get("amount"), "tds", "0.00",
                    "user_name", c.user().optString("first_name") + " " + c.user().optString("last_name"), "commission", "0.00"));
        }
        return ok(out);
    }

    private static JSONObject byId(Call c, String id) throws JSONException {
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject t = transactions.getJSONObject(i);
            if (t.getString("transaction_id").equals(id) && t.getInt("user_id") == c.user().getInt("user_id")) return t;
        }
        throw new Fail(404, "Transaction not found");
    }

    private static JSONObject view(JSONObject t) {
        JSONObject v = copy(t);
        v.remove("user_id");
        return v;
    }
}
