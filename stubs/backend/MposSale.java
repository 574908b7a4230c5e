/*
 * MposSale: the backend stand-in's mPOS card sale and the card reader's report and histories. The app
 * records a sale before the card reader runs (initiate) and reports the card's result after it
 * (update, signed as the mini-ATM update is). The b2b report request without a service id is the card
 * reader's: the agent's sales and mini-ATM orders. State: the sales made since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MposSale {
    private static JSONArray sales = new JSONArray();

    private MposSale() {}

    static void install() {
        route("POST /mpos-sale/initiate", true, MposSale::initiate);
        route("POST /mpos-sale/update", true, MposSale::update);
        Handler recharge = handler("POST /b2b-reports/get-b2b-reports");
        route("POST /b2b-reports/get-b2b-reports", true, c -> c.body().has("service_id") ? recharge.handle(c) : report(c));
        RESETS.add(() -> sales = new JSONArray());
    }

    /** The sales of an agent (for tests). */
    public static synchronized JSONArray of(int userId) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < sales.length(); i++) if (sales.optJSONObject(i).optInt("user_id") == userId) out.put(copy(sales.optJSONObject(i)));
        return out;
    }

    /** Body: amount, mobile, remark. Answers the sale's reference. */
    private static Reply initiate(Call c) throws JSONException {
        double amount = c.body().optDouble("amount", 0);
        String mobile = field(c.body(), "mobile");
        if (amount < 100) throw new Fail(400, "Minimum amount is 100");
        if (!mobile.matches("[6-9][0-9]{9}")) throw new Fail(400, "Invalid mobile number");
        String reference = "SALE" + (100001 + sales.length());
        sales.put(json("{}", "reference", reference, "user_id", c.user().getInt("user_id"), "amount", amount, "mobile", mobile,
                "remark", field(c.body(), "remark"), "status", "initiated", "closing_balance", c.user().optDouble("balance", 0),
                "created_on", LocalDate.now().toString()));
        return ok(json("{}", "reference", reference));
    }

    /** Body and hash as the mini-ATM update; the agent's oldest initiated sale of that amount takes the result. */
    private static Reply update(Call c) throws JSONException {
        String rrn = field(c.body(), "reference_number"), card = field(c.body(), "card_number"), txn = field(c.body(), "transaction_id");
        String amount = field(c.body(), "amount"), status = field(c.body(), "status");
        String expected = Matm.sha512(txn + "@" + status + "@" + rrn + "@" + amount + "@" + card + "@" + Matm.HASH_SALT);
        if (!expected.equalsIgnoreCase(field(c.body(), "hash"))) throw new Fail(400, "Invalid hash");
        for (int i = 0; i < sales.length(); i++) {
            JSONObject o = sales.getJSONObject(i);
            if (o.getInt("user_id") == c.user().getInt("user_id") && o.getString("status").equals("initiated")
                    && Math.abs(o.getDouble("amount") - Double.parseDouble(amount)) < 0.005) {
                o.put("status", "true".equals(status) ? "success" : "failed").put("rrn", rrn).put("card_number", card).put("transaction_id", txn);
                return ok(json("{}", "reference", o.getString("reference"), "status", o.getString("status")));
            }
        }
        throw new Fail(404, "No pending sale for this amount");
    }

    /**
     * Body page (the status: 0 all, 1 successful, 2 pending, 3 rejected), from_date, to_date: the agent's
     * sales and mini-ATM orders in the range as report rows (transaction_id, number, operator_name,
     * amount, status_id, status_name, closing_balance, created_on), sales first.
     */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        if (from == null || to == null) throw new Fail(400, "Invalid date");
        int status = c.body().optInt("page"), user = c.user().getInt("user_id");
        JSONArray out = new JSONArray();
        for (int k = 0; k < 2; k++) {
            JSONArray list = k == 0 ? of(user) : Matm.of(user);
            for (int i = list.length() - 1; i >= 0; i--) {
                JSONObject o = list.getJSONObject(i);
                int id = o.getString("status").equals("success") ? 1 : o.getString("status").equals("failed") ? 3 : 2;
                LocalDate on = LocalDate.parse(o.getString("created_on"));
                if ((status == 0 || status == id) && !on.isBefore(from) && !on.isAfter(to)) {
                    out.put(json("{}", "transaction_id", o.getString("reference"), "number", o.getString("mobile"),
                            "operator_name", k == 1 ? "Cash Withdrawal" : "Card Sale", "amount", o.getDouble("amount"),
                            "status_id", id, "status_name", Recharge.STATUS[id], "closing_balance", o.getDouble("closing_balance"),
                            "created_on", o.getString("created_on")));
                }
            }
        }
        return ok(out);
    }
}
