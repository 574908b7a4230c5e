/*
 * Complaints: the backend stand-in's complaint service (/Complain/*), shared by every module's
 * complaint screen and support list. State: the complaint types and issue mapping of
 * complaints.json, and the complaints raised since the last reset.
 */
package backend;

import static backend.BackendStub.*;

import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Complaints {
    /** Complaint status codes the support lists filter by (0 = all). */
    static final int OPEN = 5, CLOSED = 6, IN_PROGRESS = 7;
    private static JSONObject data = new JSONObject();
    private static JSONArray complaints = new JSONArray();

    private Complaints() {}

    static void install() {
        route("GET /Complain/complain-type-get", true, c -> ok(data.getJSONArray("complain_types")));
        route("GET /Complain/issue-complain-mapping-get", true, c -> ok(data.getJSONArray("issue_types")));
        route("POST /Complain/complain-raise", true, Complaints::raise);
        route("GET /Complain/complain-report-get", true, Complaints::report);
        RESETS.add(() -> {
            data = BackendStub.data("complaints.json");
            complaints = new JSONArray();
        });
    }

    /** The complaints raised by an agent (for tests). */
    static synchronized JSONArray of(int userId) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < complaints.length(); i++) {
            if (complaints.optJSONObject(i).optInt("user_id") == userId) out.put(copy(complaints.optJSONObject(i)));
        }
        return out;
    }

    /** Body: service_id, transaction_id, comments, complain_type{complain_type_id (0 for a service), is_service}, issue_type{issue_id}. */
    private static Reply raise(Call c) throws JSONException {
        JSONObject type = c.body().optJSONObject("complain_type"), issueRef = c.body().optJSONObject("issue_type");
        // A service complaint names its type by the service: complain_type_id 0, service_id the service.
        boolean serviceType = type != null && type.optBoolean("is_service");
        String typeId = type == null ? "" : serviceType ? field(c.body(), "service_id") : field(type, "complain_type_id");
        String issueId = issueRef == null ? "" : field(issueRef, "issue_id");
        String comments = field(c.body(), "comments").trim();
        JSONObject complainType = byField("complain_types", "complain_type_id", typeId);
        if (complainType == null) throw new Fail(400, "Please select complaint type");
        JSONObject issue = byField("issue_types", "issue_id", issueId);
        if (issue == null) throw new Fail(400, "Please select issue type");
        if (comments.isEmpty()) throw new Fail(400, "Please enter comments");
        boolean service = complainType.optBoolean("is_service");
        if (service && field(c.body(), "transaction_id").isEmpty()) throw new Fail(400, "Transaction id is required");
        int id = 1001 + complaints.length();
        JSONObject complaint = json("{}", "complain_id", id, "user_id", c.user().getInt("user_id"),
                "service_id", service ? typeId : field(c.body(), "service_id"), "transaction_id", field(c.body(), "transaction_id"),
                "complain_type_id", typeId, "complain_type_name", complainType.optString("complain_type_name"),
                "issue_id", issueId, "issue_name", issue.optString("issue_name"), "comments", comments,
                "bbps_complaint_id", field(c.body(), "bbps_complaint_id"), "status", OPEN, "status_name", "Open",
                "created_on", LocalDate.now().toString(), "remarks", "");
        complaints.put(complaint);
        log("complaint " + id + " raised by user " + c.user().getInt("user_id"));
        return ok(json("{}", "complain_id", id, "message", "Complaint raised successfully. Complaint id " + id));
    }

    /** {page}/{search}/{from}/{to}/{status}: the session agent's complaints, newest first; "null" = no filter, status 0 = all. */
    private static Reply report(Call c) throws JSONException {
        String[] p = (c.arg() + "/null/null/null/null/0").split("/");
        String search = p[1].equals("null") ? "" : p[1].replace("%20", " ").toLowerCase();
        LocalDate from = date(p[2]), to = date(p[3]);
        int status;
        try {
            status = Integer.parseInt(p[4]);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid status");
        }
        JSONArray out = new JSONArray();
        for (int i = complaints.length() - 1; i >= 0; i--) {
            JSONObject x = complaints.getJSONObject(i);
            LocalDate on = LocalDate.parse(x.getString("created_on"));
            if (x.getInt("user_id") != c.user().getInt("user_id") || (status != 0 && x.getInt("status") != status)
                    || (from != null && on.isBefore(from)) || (to != null && on.isAfter(to))) continue;
            if (!search.isEmpty() && !(String.valueOf(x.getInt("complain_id")).contains(search)
                    || x.optString("transaction_id").toLowerCase().contains(search))) continue;
            JSONObject view = copy(x);
            view.remove("user_id");
            out.put(view);
        }
        return ok(out);
    }

    private static JSONObject byField(String list, String name, String value) {
        JSONArray a = data.optJSONArray(list);
        for (int i = 0; a != null && i < a.length(); i++) {
            if (!value.isEmpty() && value.equals(field(a.optJSONObject(i), name))) return a.optJSONObject(i);
        }
        return null;
    }
}
