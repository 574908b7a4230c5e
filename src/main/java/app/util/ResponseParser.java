package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import e.a.d.c.data.BillParameter;
import e.a.d.c.data.BillTransaction;
import e.a.d.c.data.Biller;
import e.a.d.c.data.Biller2;
import e.a.d.c.data.BillerInfo;
import e.a.d.c.data.Complaint;
import e.a.d.c.data.ErrorInfo;
import e.a.d.c.data.FormOption;
import e.a.d.c.data.KeyValue;
import e.a.d.c.data.Operator;
import e.a.d.c.data.ReportRow;
import e.a.d.c.data.SelectedBiller;
import e.a.d.c.data.Transaction;

/**
 * Reads the bill-payment service's JSON envelope: success {"service_response_code":200,
 * "service_response_data":{"action_data":…}}, failure {"service_response_error":{"action_data":{"message"}}}.
 * Every method catches all exceptions and returns its default (false, "", null or an empty list).
 * Several model classes are reused for other things; the comments at each parser say which field holds what.
 */
public class ResponseParser {

    public static boolean isSuccess(String data) {
        try {
            // optInt gives 0 for a missing or non-numeric code, so only an explicit 200 counts as
            // success.
            return new JSONObject(data).optInt("service_response_code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** action_data of a successful response, or null. */
    static Object actionData(String data) {
        try {
            JSONObject o = new JSONObject(data);
            // A success without service_response_data throws in getJSONObject, and that ends as
            // null.
            return o.optInt("service_response_code") == 200 ? o.getJSONObject("service_response_data").opt("action_data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject actionObject(String data) {
        Object o = actionData(data);
        // Any other type of action_data becomes an empty object, so callers' opt reads return
        // their defaults.
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    static JSONArray actionArray(String data) {
        Object o = actionData(data);
        // A non-array action_data becomes an empty array, so the list parsers return empty lists.
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    /** The message of a failed response, or its action_data as text; "" when there is none. */
    public static String getErrorMessage(String data) {
        try {
            Object error = new JSONObject(data).getJSONObject("service_response_error").opt("action_data");
            // For example, {"service_response_error":{"action_data":"Invalid"}} gives "Invalid". A
            // successful response gives "".
            return error instanceof JSONObject ? ((JSONObject) error).optString("message") : error == null ? "" : error.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This method and the three below are aliases of getErrorMessage. They read only the failure
     * envelope.
     */
    public static String getError(String data) {
        return getErrorMessage(data);
    }

    public static String parseError(String data) {
        return getErrorMessage(data);
    }

    public static String parseErrorMessage(String data) {
        return getErrorMessage(data);
    }

    /**
     * This reads the error envelope, not the success message; getSuccessMessage reads that.
     */
    public static String getMessage(String data) {
        return getErrorMessage(data);
    }

    /** The message of a successful bill fetch that holds no bill. */
    public static String parseBillError(String data) {
        // Reads the success envelope; a failed response gives "".
        return actionObject(data).optString("message");
    }

    public static String getSuccessMessage(String data) {
        return actionObject(data).optString("message");
    }

    /** The transaction id of a bill payment, which the receipt looks up. */
    public static String parseResultMessage(String data) {
        // A failed response or a missing transaction_id gives "".
        return actionObject(data).optString("transaction_id");
    }

    public static String getData(String data) {
        return parseResultMessage(data);
    }

    public static String getStatus(String data) {
        return actionObject(data).optString("status");
    }

    public static boolean hasBillData(String data) {
        // Only checks that the key is present, so a bill_amount of "" still counts as a bill.
        return actionObject(data).has("bill_amount");
    }

    /**
     * The fetched bill: code = bill_amount, logo = customer_name, type = bill_number, name = bill_date,
     * category = bill_period, status = due_date, items = the other amounts that may be paid.
     */
    public static BillerInfo parseBillDetails(String data) {
        JSONObject o = actionObject(data);
        BillerInfo bill = new BillerInfo();
        bill.code = o.optString("bill_amount");
        bill.logo = o.optString("customer_name");
        bill.type = o.optString("bill_number");
        bill.name = o.optString("bill_date");
        bill.category = o.optString("bill_period");
        bill.status = o.optString("due_date");
        bill.items = new ArrayList<>();
        JSONArray options = o.optJSONArray("amount_options");
        // Missing amount_options leaves items empty. A non-object entry makes optJSONObject return
        // null, and the NullPointerException leaves this method, as it does in the list parsers
        // below.
        for (int i = 0; options != null && i < options.length(); i++) {
            KeyValue item = new KeyValue();
            item.key = options.optJSONObject(i).optString("name");
            item.value = options.optJSONObject(i).optString("value");
            bill.items.add(item);
        }
        return bill;
    }

    public static String getConvenienceFees(String data) {
        return actionObject(data).optString("convenience_fees");
    }

    /** Biller categories: id = biller_category_id, title = biller_category_name. */
    public static ArrayList<Transaction> parseCategories(String data) {
        ArrayList<Transaction> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            Transaction t = new Transaction();
            // A missing id reads as 0.
            t.id = a.optJSONObject(i).optInt("biller_category_id");
            t.title = a.optJSONObject(i).optString("biller_category_name");
            out.add(t);
        }
        return out;
    }

    public static ArrayList<Operator> parseStates(String data) {
        ArrayList<Operator> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            Operator o = new Operator();
            o.id = a.optJSONObject(i).optInt("state_id");
            o.name = a.optJSONObject(i).optString("state_name");
            out.add(o);
        }
        return out;
    }

    /** Districts: amount = the district's state_id. */
    public static ArrayList<SelectedBiller> parseDistricts(String data) {
        ArrayList<SelectedBiller> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            SelectedBiller d = new SelectedBiller();
            d.id = a.optJSONObject(i).optInt("district_id");
            d.name = a.optJSONObject(i).optString("district_name");
            // Kept so districts can be matched to the chosen state.
            d.amount = a.optJSONObject(i).optInt("state_id");
            out.add(d);
        }
        return out;
    }

    /** LPG distributors: code = distributor_name (shown), type = district_id, name = distributor_code. */
    public static ArrayList<Biller2> parseDistributors(String data) {
        ArrayList<Biller2> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            Biller2 d = new Biller2();
            d.id = a.optJSONObject(i).optInt("distributor_id");
            d.code = a.optJSONObject(i).optString("distributor_name");
            d.type = a.optJSONObject(i).optInt("district_id");
            d.name = a.optJSONObject(i).optString("distributor_code");
            out.add(d);
        }
        return out;
    }

    public static ArrayList<Biller> parseBillers(String data) {
        ArrayList<Biller> out = new ArrayList<>();
        // Unlike most lists here, billers sit under action_data.billers rather than being
        // action_data itself.
        JSONArray a = actionObject(data).optJSONArray("billers");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Biller b = new Biller();
            b.id = o.optInt("biller_id");
            b.name = o.optString("biller_name");
            // Both fields hold the same name, so screens reading either one show it.
            b.billerName = b.name;
            b.code = o.optString("biller_code");
            b.mode = o.optString("fetch_mode");
            b.iconUrl = o.optString("biller_logo");
            out.add(b);
        }
        return out;
    }

    /** Input parameters of the billers: order = the biller_id the parameter belongs to. */
    public static ArrayList<BillParameter> parseBillerInputs(String data) {
        ArrayList<BillParameter> out = new ArrayList<>();
        JSONArray a = actionObject(data).optJSONArray("biller_inputs");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            BillParameter p = new BillParameter();
            p.paramId = o.optInt("param_id");
            p.order = o.optInt("biller_id");
            p.label = o.optString("param_name");
            p.inputMode = o.optString("input_mode");
            // Missing is_mandatory reads as false, so the parameter is optional.
            p.mandatory = o.optBoolean("is_mandatory");
            p.minLength = o.optInt("min_length");
            p.maxLength = o.optInt("max_length");
            out.add(p);
        }
        return out;
    }

    public static ArrayList<BillTransaction> parseTransactions(String data) {
        ArrayList<BillTransaction> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            BillTransaction t = new BillTransaction();
            t.transactionId = o.optString("transaction_id");
            t.time = o.optString("date");
            // These duplicate fields are filled from the same key, so views reading either field
            // show the same value.
            t.billDate = t.time;
            t.status = o.optString("status");
            t.mobile = o.optString("customer_mobile_number");
            t.customerMobileNumber = t.mobile;
            t.aadhaar = o.optString("customer_number");
            t.refTxnId = o.optString("ref_txn_id");
            // A missing or non-numeric amount becomes 0.
            t.amount = o.optDouble("amount", 0);
            t.serviceCharge = o.optString("service_charge");
            t.agentServiceCharge = t.serviceCharge;
            t.inputParamName = o.optString("input_param_name");
            t.inputParamValue = o.optString("input_param_value");
            t.additionalLabel = t.inputParamName;
            t.additionalValue = t.inputParamValue;
            t.category = o.optString("biller_category");
            t.billerName = o.optString("biller_name");
            out.add(t);
        }
        return out;
    }

    public static ArrayList<BillTransaction> parseList(String data) {
        // Alias that returns the same rows as parseTransactions.
        return parseTransactions(data);
    }

    public static ArrayList<ReportRow> parseReports(String data) {
        ArrayList<ReportRow> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            ReportRow r = new ReportRow();
            r.transactionId = o.optString("transaction_id");
            r.time = o.optString("date");
            r.status = o.optString("status");
            r.aadhaar = o.optString("customer_number");
            r.amount = o.optDouble("amount", 0);
            // A missing commission becomes 0.
            r.commission = o.optDouble("commission", 0);
            r.billerCategory = o.optString("biller_category");
            r.billerName = o.optString("biller_name");
            out.add(r);
        }
        return out;
    }

    /** The complaint service's report rows. */
    public static ArrayList<Complaint> parseItems(String data) {
        ArrayList<Complaint> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Complaint c = new Complaint();
            c.time = o.optString("created_on");
            c.status = o.optString("status_name");
            // The keys are spelled "complain_…", as this service sends them.
            c.complaintId = o.optString("complain_id");
            c.issueType = o.optString("issue_name");
            c.comments = o.optString("comments");
            c.transactionId = o.optString("transaction_id");
            c.complaintType = o.optString("complain_type_name");
            c.resolution = o.optString("remarks");
            out.add(c);
        }
        return out;
    }

    /** Complaint types: key = complain_type_id, value = complain_type_name, enabled = is_service. */
    public static ArrayList<FormOption> parseComplaintTypes(String data) {
        ArrayList<FormOption> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            FormOption f = new FormOption();
            f.key = a.optJSONObject(i).optString("complain_type_id");
            f.value = a.optJSONObject(i).optString("complain_type_name");
            // Missing is_service reads as false.
            f.enabled = a.optJSONObject(i).optBoolean("is_service");
            out.add(f);
        }
        return out;
    }

    /** Issue types: title = complain_type_id, detail = service_id, message = issue_id, code = issue_name. */
    public static ArrayList<ErrorInfo> parseIssueTypes(String data) {
        ArrayList<ErrorInfo> out = new ArrayList<>();
        JSONArray a = actionArray(data);
        for (int i = 0; i < a.length(); i++) {
            ErrorInfo e = new ErrorInfo();
            e.title = a.optJSONObject(i).optString("complain_type_id");
            e.detail = a.optJSONObject(i).optString("service_id");
            e.message = a.optJSONObject(i).optString("issue_id");
            e.code = a.optJSONObject(i).optString("issue_name");
            out.add(e);
        }
        return out;
    }
}
