/*
 * Recharge: the backend stand-in's mobile and DTH recharge service (/Recharge/*, the recharge
 * search and the b2b-reports list). State: the operators, circles, number series and plans of
 * recharge.json, and the recharges made since the last reset, which debit the agent's balance.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Recharge {
    /** Recharge status ids of the reports: 1 successful, 2 pending (operator not available), 3 rejected, 4 refunded. */
    static final String[] STATUS = {"", "Successful", "Pending", "Rejected", "Refunded"};
    private static JSONObject data = new JSONObject();
    private static JSONArray recharges = new JSONArray();

    private Recharge() {}

    static void install() {
        route("GET /Recharge/mobile-operator-circle-get", true, Recharge::lookup);
        route("GET /Recharge/operator-get", true, c -> ok(list("operators", "service_id", c.arg())));
        route("GET /Recharge/recharge-circle-get", true, c -> ok(data.getJSONArray("circles")));
        route("GET /Recharge/recharge-plan-get", true, Recharge::plans);
        route("POST /Recharge/recharge-details-save", true, Recharge::save);
        route("GET /recharge/recharge-transaction-data-by-searchtext-get", true, Recharge::search);
        route("POST /b2b-reports/get-b2b-reports", true, Recharge::report);
        RESETS.add(() -> {
            data = BackendStub.data("recharge.json");
            recharges = new JSONArray();
        });
    }

    /** {mobile}: the operator and circle of the number's series. */
    private static Reply lookup(Call c) throws JSONException {
        JSONObject series = null;
        JSONArray all = data.getJSONArray("number_series");
        for (int i = 0; i < all.length(); i++) {
            if (c.arg().length() == 10 && c.arg().startsWith(all.getJSONObject(i).getString("prefix"))) series = all.getJSONObject(i);
        }
        if (series == null) throw new Fail(404, "Operator not found for this number");
        return ok(json("{}", "operator", brief(byId("operators", "operator_id", series.getInt("operator_id")), "operator"),
                "circle", byId("circles", "circle_id", series.getInt("circle_id"))));
    }

    /** {circle}/{operator}: the plans of the operator in the circle (DTH plans have circle 0). */
    private static Reply plans(Call c) throws JSONException {
        String[] p = (c.arg() + "/").split("/");
        JSONArray all = list("plans", "operator_id", p.length > 1 ? p[1] : ""), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (field(all.getJSONObject(i), "circle_id").equals(p[0])) out.put(all.getJSONObject(i));
        }
        return ok(out);
    }

    /** Body amount, number, operator_id, circle_id, channel, service ("Mobile"/"DTH"): debits the amount and records the recharge. */
    private static synchronized Reply save(Call c) throws JSONException {
        int service = "DTH".equals(field(c.body(), "service")) ? 11 : 9;
        String number = field(c.body(), "number").trim();
        int amount = c.body().optInt("amount");
        JSONObject operator = byId("operators", "operator_id", c.body().optInt("operator_id"));
        if (service == 9 ? !number.matches("[6-9][0-9]{9}") : !number.matches("[0-9]{8,12}")) throw new Fail(400, "Please enter a valid number");
        if (operator == null || operator.getInt("service_id") != service) throw new Fail(400, "Please select operator");
        if (service == 9 && byId("circles", "circle_id", c.body().optInt("circle_id")) == null) throw new Fail(400, "Please select circle");
        double balance = debit(c.user(), amount);
        int status = operator.getBoolean("available") ? 1 : 2;
        String id = "RCH" + (1001 + recharges.length());
        recharges.put(json("{}", "transaction_id", id, "user_id", c.user().getInt("user_id"), "service_id", service,
                "number", number, "operator_id", operator.getInt("operator_id"), "operator_name", operator.getString("operator_name"),
                "amount", amount, "status_id", status, "status_name", STATUS[status], "closing_balance", balance,
                "created_on", LocalDate.now().toString()));
        log("recharge " + id + " of " + amount + " for " + number + " by user " + c.user().getInt("user_id"));
        return ok(json("{}", "title", "Recharge " + STATUS[status], "status", STATUS[status], "transaction_id", id, "balance", balance,
                "message", "Recharge of Rs " + amount + " for " + number + " is " + STATUS[status].toLowerCase() + ". Transaction id " + id));
    }

    /** {text}/{service name}: "top10" = the agent's ten newest recharges of the service, else those whose number or id contains the text. */
    private static Reply search(Call c) throws JSONException {
        String[] p = c.arg().split("/", 2);
        String text = p[0].toLowerCase(), service = p.length > 1 ? p[1] : "";
        JSONArray out = new JSONArray();
        for (int i = recharges.length() - 1; i >= 0 && !(text.equals("top10") && out.length() == 10); i--) {
            JSONObject r = recharges.getJSONObject(i);
            if (r.getInt("user_id") != c.user().getInt("user_id") || !data.getJSONObject("services").optString(r.optString("service_id")).equals(service)) continue;
            if (text.equals("top10") || r.getString("number").contains(text) || r.getString("transaction_id").toLowerCase().contains(text)) out.put(view(r));
        }
        return ok(out);
    }

    /** Body service_id, status_id (0 all), from_date, to_date: the agent's recharges of the service in the range, newest first. */
    private static Reply report(Call c) throws JSONException {
        LocalDate from = date(field(c.body(), "from_date")), to = date(field(c.body(), "to_date"));
        if (from == null || to == null) throw new Fail(400, "Invalid date");
        if (to.isBefore(from)) throw new Fail(400, "To date is before from date");
        int status = c.body().optInt("status_id");
        JSONArray out = new JSONArray();
        for (int i = recharges.length() - 1; i >= 0; i--) {
            JSONObject r = recharges.getJSONObject(i);
            LocalDate on = LocalDate.parse(r.getString("created_on"));
            if (r.getInt("user_id") == c.user().getInt("user_id") && r.getInt("service_id") == c.body().optInt("service_id")
                    && (status == 0 || r.getInt("status_id") == status) && !on.isBefore(from) && !on.isAfter(to)) out.put(view(r));
        }
        return ok(out);
    }

    private static JSONObject view(JSONObject r) {
        JSONObject v = copy(r);
        v.remove("user_id");
        return v;
    }

    private static JSONObject brief(JSONObject operator, String kind) throws JSONException {
        return json("{}", kind + "_id", operator.getInt(kind + "_id"), kind + "_name", operator.getString(kind + "_name"));
    }

    private static JSONArray list(String name, String key, String value) throws JSONException {
        JSONArray all = data.getJSONArray(name), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (field(all.getJSONObject(i), key).equals(value)) out.put(all.getJSONObject(i));
        return out;
    }

    private static JSONObject byId(String name, String key, int id) throws JSONException {
        JSONArray all = data.getJSONArray(name);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optInt(key) == id) return all.getJSONObject(i);
        return null;
    }
}
