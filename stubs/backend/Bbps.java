/*
 * Bbps: the backend stand-in's bill-payment service (/bbps/*, districts, the BBPS report). State:
 * the categories, states, billers with their input parameters, known consumers, districts and LPG
 * distributors of bbps.json, and the bill payments made since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Bbps {
    /** The BBPS service id of the report and the complaints. */
    static final int SERVICE_ID = 6;
    private static final String[] STATUSES = {"", "Successful", "Pending", "Rejected", "Refunded"};
    private static JSONObject data = new JSONObject();
    private static JSONArray payments = new JSONArray();

    private Bbps() {}

    static void install() {
        route("GET /bbps/get-biller-category-list", true, c -> ok(data.getJSONArray("categories")));
        route("GET /bbps/get-states-by-biller-category", true, Bbps::states);
        route("GET /bbps/get-biller-list", true, Bbps::billers);
        route("GET /miscellaneous/get-district", true, c -> ok(data.getJSONArray("districts")));
        route("GET /bbps/get-lpg-distributor-list", true, c -> ok(data.getJSONArray("distributors")));
        route("POST /bbps/bill-fetch-request", true, Bbps::fetch);
        route("POST /bbps/bill-payment-request", true, Bbps::pay);
        route("GET /bbps/get-transaction-list", true, Bbps::transactions);
        route("GET /bbps/transaction-status", true, Bbps::status);
        // The b2b report is shared by the services: other service ids go to the handler installed before.
        Handler others = handler("POST /b2b-reports/get-b2b-reports");
        route("POST /b2b-reports/get-b2b-reports", true, c -> c.body().optInt("service_id") == SERVICE_ID ? report(c) : others.handle(c));
        RESETS.add(() -> {
            data = BackendStub.data("bbps.json");
            payments = new JSONArray();
        });
    }

    /** ?CategoryId=n: the states that have billers of the category; an empty body when its billers serve every state. */
    private static Reply states(Call c) throws JSONException {
        int category = c.body().optInt("CategoryId");
        JSONArray out = new JSONArray(), states = data.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            for (JSONObject b : billersOf(category)) {
                if (b.getInt("state_id") == states.getJSONObject(i).getInt("state_id")) {
                    out.put(states.getJSONObject(i));
                    break;
                }
            }
        }
        return out.length() == 0 ? new Reply(200, "") : ok(out);
    }

    /** {category}/{state}: billers of the category in the state (and those of every state), with their input parameters. */
    private static Reply billers(Call c) throws JSONException {
        String[] p = c.arg().split("/");
        int state = p.length > 1 ? Integer.parseInt(p[1]) : 0;
        JSONArray billers = new JSONArray(), inputs = new JSONArray();
        for (JSONObject b : billersOf(Integer.parseInt(p[0]))) {
            if (b.getInt("state_id") != 0 && b.getInt("state_id") != state) continue;
            billers.put(json("{}", "biller_id", b.getInt("biller_id"), "biller_name", b.getString("biller_name"),
                    "biller_code", b.getString("biller_code"), "fetch_mode", b.getString("fetch_mode"),
                    "biller_logo", baseUrl + "/images/biller-" + b.getInt("biller_id") + ".png"));
            JSONArray in = b.getJSONArray("inputs");
            for (int i = 0; i < in.length(); i++) inputs.put(json(in.getJSONObject(i).toString(), "biller_id", b.getInt("biller_id")));
        }
        return ok(json("{}", "billers", billers, "biller_inputs", inputs));
    }

    /** Body: biller_id, amount (0), customer_mobile_number, input_params. The bill is computed from the number and the biller. */
    private static Reply fetch(Call c) throws JSONException {
        JSONObject biller = biller(c.body()), consumer = consumer(biller, field(c.body(), "customer_mobile_number"));
        // The app reads a refused fetch as a success that holds no bill, with its message.
        if (consumer == null) return ok(json("{}", "message", "No bill found for this customer number"));
        double amount = billAmount(biller, consumer.getString("customer_number"));
        LocalDate billDate = LocalDate.now().withDayOfMonth(1);
        JSONArray options = new JSONArray()
                .put(json("{}", "name", "Early Payment Amount", "value", money(amount * 0.98)))
                .put(json("{}", "name", "Minimum Amount Due", "value", money(amount / 2)));
        return ok(json("{}", "customer_name", consumer.getString("customer_name"),
                "bill_number", "BN" + biller.getInt("biller_id") + consumer.getString("customer_number").substring(4),
                "bill_date", billDate.toString(), "bill_period", billDate.format(DateTimeFormatter.ofPattern("MMM uuuu")),
                "due_date", billDate.plusDays(20).toString(), "bill_amount", money(amount),
                "convenience_fees", money(biller.getDouble("convenience_fee")), "pay_mode", "Cash", "amount_options", options));
    }

    /** Body as the fetch, with the amount paid: debits the wallet and records the payment. */
    private static Reply pay(Call c) throws JSONException {
        JSONObject biller = biller(c.body());
        String number = field(c.body(), "customer_mobile_number");
        if (biller.getString("fetch_mode").equals("MANDATORY") && consumer(biller, number) == null)
            throw new Fail(404, "No bill found for this customer number");
        double amount;
        try {
            amount = Double.parseDouble(field(c.body(), "amount"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Please enter valid amount");
        }
        double balance = debit(c.user(), amount);
        JSONObject input = c.body().optJSONArray("input_params") == null ? null : c.body().getJSONArray("input_params").optJSONObject(0);
        String id = "BP" + (100001 + payments.length());
        JSONObject payment = json("{}", "transaction_id", id, "ref_txn_id", "BBPS" + randomHex(4).toUpperCase(),
                "user_id", c.user().getInt("user_id"), "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss")),
                "status", STATUSES[1], "amount", amount, "service_charge", money(biller.getDouble("convenience_fee")),
                "commission", Math.round(amount * biller.getDouble("commission_percent")) / 100.0,
                "customer_number", number, "customer_mobile_number", number, "biller_name", biller.getString("biller_name"),
                "biller_category", categoryName(biller.getInt("category_id")),
                "input_param_name", input == null ? "" : input.optString("param_name"), "input_param_value", input == null ? "" : input.optString("param_value"));
        payments.put(payment);
        log("bill payment " + id + " of " + amount + " by user " + c.user().getInt("user_id"));
        return ok(json("{}", "transaction_id", id, "message", "Bill paid successfully", "balance", balance));
    }

    /** top10/BBPS: the agent's last ten payments; {x}/Bill Payment: those whose transaction id or customer number is x. */
    private static Reply transactions(Call c) throws JSONException {
        String key = c.arg().split("/")[0];
        JSONArray out = new JSONArray();
        for (int i = payments.length() - 1; i >= 0; i--) {
            JSONObject p = payments.getJSONObject(i);
            if (p.getInt("user_id") != c.user().getInt("user_id")) continue;
            if (key.equals("top10") ? out.length() < 10 : key.equals(p.getString("transaction_id")) || key.equals(p.getString("customer_number")))
                out.put(p);
        }
        return ok(out);
    }

    /** ?txnrefid=r: the status of the agent's payment with that reference. */
    private static Reply status(Call c) throws JSONException {
        String ref = field(c.body(), "txnrefid");
        for (int i = 0; i < payments.length(); i++) {
            JSONObject p = payments.getJSONObject(i);
            if (p.getString("ref_txn_id").equals(ref) && p.getInt("user_id") == c.user().getInt("user_id"))
                return ok(json("{}", "txnrefid", ref, "status", p.getString("status")));
        }
        throw new Fail(404, "Transaction not found");
    }

    /** Body: service_id 6, status_id (0 all, 1 successful, 2 pending, 3 rejected, 4 refunded), from_date, to_date. */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        if (from == null || to == null) throw new Fail(400, "Invalid date");
        if (to.isBefore(from)) throw new Fail(400, "To date is before from date");
        int status = c.body().optInt("status_id");
        JSONArray out = new JSONArray();
        for (int i = payments.length() - 1; i >= 0; i--) {
            JSONObject p = payments.getJSONObject(i);
            LocalDate on = LocalDate.parse(p.getString("date").substring(0, 10));
            if (p.getInt("user_id") != c.user().getInt("user_id") || on.isBefore(from) || on.isAfter(to)
                    || (status > 0 && !p.getString("status").equals(STATUSES[Math.min(status, 4)]))) continue;
            out.put(json("{}", "transaction_id", p.get("transaction_id"), "date", p.get("date"), "status", p.get("status"),
                    "customer_number", p.get("customer_number"), "amount", p.get("amount"), "commission", p.get("commission"),
                    "biller_category", p.get("biller_category"), "biller_name", p.get("biller_name")));
        }
        // The report screen reads an empty body as "no data".
        return out.length() == 0 ? new Reply(200, "") : ok(out);
    }

    private static java.util.List<JSONObject> billersOf(int category) throws JSONException {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray a = data.getJSONArray("billers");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("category_id") == category) out.add(a.getJSONObject(i));
        return out;
    }

    /** The biller of the body's biller_id; its mandatory inputs must be given in input_params. */
    private static JSONObject biller(JSONObject body) throws JSONException {
        JSONArray a = data.getJSONArray("billers"), given = body.optJSONArray("input_params");
        for (int i = 0; i < a.length(); i++) {
            JSONObject b = a.getJSONObject(i);
            if (!String.valueOf(b.getInt("biller_id")).equals(field(body, "biller_id"))) continue;
            JSONArray inputs = b.getJSONArray("inputs");
            for (int j = 0; j < inputs.length(); j++) {
                JSONObject in = inputs.getJSONObject(j);
                boolean found = false;
                for (int k = 0; given != null && k < given.length(); k++) {
                    found |= given.getJSONObject(k).optInt("param_id") == in.getInt("param_id") && !field(given.getJSONObject(k), "param_value").isEmpty();
                }
                if (in.getBoolean("is_mandatory") && !found) throw new Fail(400, "Please enter " + in.getString("param_name"));
            }
            return b;
        }
        throw new Fail(400, "Please select biller");
    }

    private static JSONObject consumer(JSONObject biller, String number) throws JSONException {
        JSONArray a = data.getJSONArray("consumers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject x = a.getJSONObject(i);
            if (x.getInt("biller_id") == biller.getInt("biller_id") && x.getString("customer_number").equals(number)) return x;
        }
        return null;
    }

    /** The bill of a consumer: 150 plus a part taken from the customer number and the biller. */
    static double billAmount(JSONObject biller, String number) throws JSONException {
        long n = Long.parseLong(number);
        return 150 + (n + biller.getInt("biller_id")) % 1851 + (n % 100) / 100.0;
    }

    private static String categoryName(int id) throws JSONException {
        JSONArray a = data.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("biller_category_id") == id) return a.getJSONObject(i).getString("biller_category_name");
        return "";
    }

    private static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
