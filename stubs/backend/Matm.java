/*
 * Matm: the backend stand-in's mini-ATM service. The app records a card withdrawal order before the
 * card reader runs (initiate) and reports the card's result after it (update, signed with a SHA-512
 * hash). State: the orders made since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Matm {
    /** The salt the app appends to the fields it hashes. */
    static final String HASH_SALT = "YOUR_HASH_SALT";
    private static JSONArray orders = new JSONArray();

    private Matm() {}

    static void install() {
        route("POST /mini-atm/initiate", true, Matm::initiate);
        route("POST /mini-atm/update", true, Matm::update);
        RESETS.add(() -> orders = new JSONArray());
    }

    /** The orders of an agent (for tests). */
    public static synchronized JSONArray of(int userId) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            if (orders.optJSONObject(i).optInt("user_id") == userId) out.put(copy(orders.optJSONObject(i)));
        }
        return out;
    }

    /** Body: amount, mobile, remark, is_balance_enquiry. Answers the order's reference. */
    private static Reply initiate(Call c) throws JSONException {
        double amount = c.body().optDouble("amount", 0);
        String mobile = field(c.body(), "mobile");
        if (amount < 100) throw new Fail(400, "Minimum amount is 100");
        if (!mobile.matches("[6-9][0-9]{9}")) throw new Fail(400, "Invalid mobile number");
        String reference = "MATM" + (100001 + orders.length());
        orders.put(json("{}", "reference", reference, "user_id", c.user().getInt("user_id"), "amount", amount, "mobile", mobile,
                "remark", field(c.body(), "remark"), "status", "initiated", "closing_balance", c.user().optDouble("balance", 0),
                "created_on", java.time.LocalDate.now().toString()));
        return ok(json("{}", "reference", reference));
    }

    /**
     * Body: reference_number (the RRN), card_number, transaction_id, amount, hash, status ("true"/"false").
     * The hash is SHA-512 of transaction_id@status@reference_number@amount@card_number@salt; the
     * agent's oldest initiated order of that amount takes the result.
     */
    private static Reply update(Call c) throws JSONException {
        String rrn = field(c.body(), "reference_number"), card = field(c.body(), "card_number"), txn = field(c.body(), "transaction_id");
        String amount = field(c.body(), "amount"), status = field(c.body(), "status");
        String expected = sha512(txn + "@" + status + "@" + rrn + "@" + amount + "@" + card + "@" + HASH_SALT);
        if (!expected.equalsIgnoreCase(field(c.body(), "hash"))) throw new Fail(400, "Invalid hash");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("user_id") == c.user().getInt("user_id") && o.getString("status").equals("initiated")
                    && Math.abs(o.getDouble("amount") - Double.parseDouble(amount)) < 0.005) {
                o.put("status", "true".equals(status) ? "success" : "failed").put("rrn", rrn).put("card_number", card).put("transaction_id", txn);
                return ok(json("{}", "reference", o.getString("reference"), "status", o.getString("status")));
            }
        }
        throw new Fail(404, "No pending order for this amount");
    }

    static String sha512(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
