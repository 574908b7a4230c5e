/*
 * Withdraw: the backend stand-in's wallet-to-bank service (/add-bank/*, /withdraw/*, the "Withdraw"
 * account report, the withdrawals in the wallet history; the bank list is Dmt's
 * /Miscellaneous/get-banks). State: the charges and seed accounts of withdraw.json, the bank
 * accounts agents add and the withdrawals made since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Withdraw {
    private static JSONObject data = new JSONObject();
    private static JSONArray accounts = new JSONArray(), withdrawals = new JSONArray();

    private Withdraw() {}

    static void install() {
        route("GET /add-bank/bank-list", true, Withdraw::accountList);
        route("POST /add-bank/save", true, Withdraw::addAccount);
        route("GET /withdraw/get-withdraw-to-bank-charges", true, c -> ok(data.getJSONObject("charges")));
        route("POST /withdraw/wallet-to-bank", true, Withdraw::walletToBank);
        // Shared routes, chained: the withdraw report, and the wallet history with the withdrawals added.
        Handler reports = handler("POST /b2b-reports/get-b2b-account-reports"), history = handler("GET /wallet/history");
        route("POST /b2b-reports/get-b2b-account-reports", true,
                c -> "Withdraw".equals(field(c.body(), "report_type")) ? report(c) : reports.handle(c));
        route("GET /wallet/history", true, c -> withWithdrawals(history.handle(c), c.user()));
        RESETS.add(() -> {
            data = BackendStub.data("withdraw.json");
            accounts = data.optJSONArray("accounts");
            withdrawals = new JSONArray();
        });
    }

    private static Reply accountList(Call c) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getInt("user_id") != c.user().getInt("user_id")) continue;
            JSONObject view = copy(a);
            view.remove("user_id");
            out.put(view);
        }
        return ok(out);
    }

    /** Body: bank_code, bank_name (a seed bank's), ifsc, account_number (9-18 digits), account_holder. */
    private static Reply addAccount(Call c) throws JSONException {
        JSONObject bank = null;
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_name").equals(field(c.body(), "bank_name"))) bank = banks.getJSONObject(i);
        }
        String ifsc = field(c.body(), "ifsc").trim().toUpperCase(), number = field(c.body(), "account_number").trim();
        String holder = field(c.body(), "account_holder").trim();
        if (bank == null) throw new Fail(400, "Please select bank");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new Fail(400, "Please enter valid IFSC code");
        if (!number.matches("\\d{9,18}")) throw new Fail(400, "Please enter valid account number");
        if (holder.isEmpty()) throw new Fail(400, "Please enter account holder name");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getInt("user_id") == c.user().getInt("user_id") && a.getString("account_number").equals(number))
                throw new Fail(409, "This bank account is already added");
        }
        int id = 201 + accounts.length();
        accounts.put(json("{}", "user_bank_id", id, "user_id", c.user().getInt("user_id"), "bank_name", bank.getString("bank_name"),
                "account_number", number, "account_holder", holder, "ifsc", ifsc));
        log("bank account " + id + " added by user " + c.user().getInt("user_id"));
        return ok(json("{}", "user_bank_id", id, "message", "Bank account added successfully"));
    }

    /** Body: amount (500 to 200000), user_bank_id (one of the agent's accounts), source. Debits amount and charge. */
    private static Reply walletToBank(Call c) throws JSONException {
        JSONObject user = c.user(), account = null;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getInt("user_id") == user.getInt("user_id") && field(c.body(), "user_bank_id").equals(a.getString("user_bank_id"))) account = a;
        }
        if (account == null) throw new Fail(404, "Bank account not found");
        int amount = c.body().optInt("amount");
        if (amount < 500 || amount > 200000) throw new Fail(400, "Amount must be 500 to 200000");
        double charge = data.getJSONObject("charges").getDouble(amount < 25000 ? "low_amount_charge" : "high_amount_charge");
        double balance = debit(user, amount + charge);
        String id = "WD" + (100001 + withdrawals.length());
        withdrawals.put(json("{}", "transaction_id", id, "user_id", user.getInt("user_id"), "mobile", account.getString("account_number"),
                "bank_name", account.getString("bank_name"), "amount", amount, "service_charge", charge, "status", "Successful",
                "remark", "Wallet to bank " + account.getString("bank_name"), "closing_balance", balance,
                "created_on", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        log("withdrawal " + id + ": " + amount + " + " + charge + " by user " + user.getInt("user_id"));
        return ok(json("{}", "transaction_id", id, "balance", balance,
                "message", "Rs " + amount + " sent to " + account.getString("bank_name") + " account " + account.getString("account_number") + ". Transaction id " + id));
    }

    /** report_type "Withdraw", from_date/to_date: the agent's withdrawals made in that range. */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        if (from == null || to == null) throw new Fail(400, "Invalid date");
        if (to.isBefore(from)) throw new Fail(400, "To date is before from date");
        JSONArray out = new JSONArray();
        for (int i = 0; i < withdrawals.length(); i++) {
            JSONObject w = withdrawals.getJSONObject(i);
            LocalDate on = LocalDate.parse(w.getString("created_on").substring(0, 10));
            if (w.getInt("user_id") != c.user().getInt("user_id") || on.isBefore(from) || on.isAfter(to)) continue;
            out.put(json("{}", "transaction_id", w.get("transaction_id"), "entry_date", on.toString(), "narration", w.get("remark"),
                    "amount", w.get("amount"), "closing_balance", w.get("closing_balance")));
        }
        return ok(out);
    }

    /** The wallet history's rows, then the agent's withdrawals (type "Withdraw"), newest first. */
    private static Reply withWithdrawals(Reply history, JSONObject user) throws JSONException {
        if (history.code() != 200) return history;
        JSONArray out = new JSONObject(history.body()).getJSONObject("service_response_data").getJSONArray("action_data");
        for (int i = withdrawals.length() - 1; i >= 0; i--) {
            JSONObject w = withdrawals.getJSONObject(i);
            if (w.getInt("user_id") != user.getInt("user_id")) continue;
            out.put(json("{}", "type", "Withdraw", "transaction_id", w.get("transaction_id"), "created_on", w.get("created_on"),
                    "status", w.get("status"), "mobile", w.get("mobile"), "remark", w.get("remark"), "amount", w.get("amount"),
                    "service_charge", w.get("service_charge")));
        }
        return ok(out);
    }
}
