/*
 * Turns raw DMT backend response strings into models and simple values. isSuccess and
 * getErrorMessage read the top-level envelope. Every payload reader goes through actionData, and
 * then through object() or list(), which swap anything of the wrong shape for an empty object or
 * an empty list. text() turns a missing key or a JSON null into Java null. Many public methods are
 * aliases that call a shared one, and each call parses the whole string again.
 */
package app.dmt.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.dmt.model.BankInfo;
import app.dmt.model.Beneficiary;
import app.dmt.model.Complaint;
import app.dmt.model.ComplaintType;
import app.dmt.model.Sender;
import app.dmt.model.SenderChannel;
import app.dmt.model.ServiceDetails;
import app.dmt.model.Transaction;
import app.dmt.model.TransactionReport;

/**
 * Reads the DMT backend's answers: the envelope (service_response_code, service_response_data.action_data,
 * service_response_error.action_data.message) and the payload fields. Every method returns its default instead
 * of throwing.
 */
public class ResponseParser {

    /**
     * Maps one array element to a model. list() calls it only for elements that are JSON objects.
     */
    interface Reader<T> {
        T read(JSONObject item);
    }

    /**
     * Returns true only when the top-level service_response_code reads as the number 200. A
     * missing code reads as 0, and malformed JSON is caught, so both give false.
     */
    public static boolean isSuccess(String data) {
        try {
            return new JSONObject(data).optInt("service_response_code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSuccessResponse(String data) {
        return isSuccess(data);
    }

    /**
     * Accepts two error shapes. In the first, action_data is an object and its message is
     * returned. In the second, action_data is itself the text, so
     * {"service_response_error":{"action_data":"Invalid OTP"}} gives "Invalid OTP". A missing
     * error block or a missing message gives an empty string.
     */
    public static String getErrorMessage(String data) {
        try {
            JSONObject error = new JSONObject(data).getJSONObject("service_response_error");
            JSONObject actionData = error.optJSONObject("action_data");
            return actionData != null ? actionData.getString("message") : error.getString("action_data");
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseErrorMessage(String data) {
        return getErrorMessage(data);
    }

    /**
     * Returns service_response_data.action_data as whatever JSON type it holds: an object, an
     * array or a plain value. It returns null when parsing fails or a key is missing. An explicit
     * JSON null comes back as JSONObject.NULL, which object() and list() treat like a missing
     * value.
     */
    static Object actionData(String data) {
        try {
            return new JSONObject(data).getJSONObject("service_response_data").get("action_data");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any action data that is not an object yields a fresh empty object. Field reads on it then
     * return their defaults: null from text(), false from optBoolean and 0 from optDouble with
     * fallback 0.
     */
    static JSONObject object(String data) {
        Object value = actionData(data);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * Returns null for a missing key or a JSON null. Any other value comes back as text, so a
     * number 5 becomes "5".
     */
    static String text(JSONObject item, String name) {
        return item.isNull(name) ? null : item.optString(name);
    }

    /**
     * When action_data is not an array, the loop never runs and an empty list comes back. Array
     * entries that are not objects are skipped. For example, [{"a":1}, 5, {"b":2}] gives two
     * models.
     */
    static <T> ArrayList<T> list(String data, Reader<T> reader) {
        ArrayList<T> out = new ArrayList<>();
        Object value = actionData(data);
        for (int i = 0; value instanceof JSONArray && i < ((JSONArray) value).length(); i++) {
            JSONObject item = ((JSONArray) value).optJSONObject(i);
            if (item != null) out.add(reader.read(item));
        }
        return out;
    }

    /** Registration state of a sender or beneficiary (REGISTERED, NOTREGISTERED, OTPPENDING), or a transaction's status. */
    public static String getStatus(String data) {
        // Returns null when action_data is not an object or has no status.
        return text(object(data), "status");
    }

    /**
     * getRegistrationStatus and getRemitterStatus both return the same status field as getStatus.
     */
    public static String getRegistrationStatus(String data) {
        return getStatus(data);
    }

    public static String getRemitterStatus(String data) {
        return getStatus(data);
    }

    /**
     * Reads message from action_data, not from the error block that getErrorMessage reads.
     */
    public static String getMessage(String data) {
        return text(object(data), "message");
    }

    /** The account holder's name that the bank gave for a validated account. */
    public static String parseMessage(String data) {
        return text(object(data), "account_holder_name");
    }

    /**
     * Returns false when otp_required is absent or action_data is not an object.
     */
    public static boolean isOtpRequired(String data) {
        return object(data).optBoolean("otp_required");
    }

    /**
     * isOtpSentAfterRegistration and isOnboardRequired both read otp_required, so they always
     * agree with isOtpRequired.
     */
    public static boolean isOtpSentAfterRegistration(String data) {
        return isOtpRequired(data);
    }

    public static boolean isOnboardRequired(String data) {
        return isOtpRequired(data);
    }

    /**
     * A missing otp_reference_id reads as an empty string, which gives false.
     */
    public static boolean hasOtpReferenceId(String data) {
        return !object(data).optString("otp_reference_id").isEmpty();
    }

    public static String getReferenceId(String data) {
        return text(object(data), "reference_id");
    }

    /**
     * Returns the beneficiary_id value of the action data.
     */
    public static String getRecipientName(String data) {
        return text(object(data), "beneficiary_id");
    }

    public static String getNextChannel(String data) {
        return text(object(data), "next_channel");
    }

    /**
     * Alias of getNextChannel that reads the same next_channel key.
     */
    public static String getChannelName(String data) {
        return getNextChannel(data);
    }

    /**
     * Returns 0 when service_charge is missing or not a number, and getBalance does the same for
     * balance.
     */
    public static double getServiceCharge(String data) {
        return object(data).optDouble("service_charge", 0);
    }

    public static double getBalance(String data) {
        return object(data).optDouble("balance", 0);
    }

    /**
     * Reads the transfer_enabled flag, and returns false when it is absent.
     */
    public static boolean parseBoolean(String data) {
        return object(data).optBoolean("transfer_enabled");
    }

    public static String getUserName(String data) {
        return text(object(data), "sender_name");
    }

    public static boolean isBalanceExhausted(String data) {
        return object(data).optBoolean("balance_exhausted");
    }

    /**
     * Always returns a Sender. Its fields are null when action_data is not an object or lacks the
     * keys, and alternateNumber is filled from the address key.
     */
    public static Sender parseSender(String data) {
        JSONObject item = object(data);
        Sender sender = new Sender();
        sender.mobileNumber = text(item, "mobile");
        sender.firstName = text(item, "first_name");
        sender.lastName = text(item, "last_name");
        sender.alternateNumber = text(item, "address");
        sender.channelName = text(item, "channel");
        return sender;
    }

    public static Sender parseSenderRequest(String data) {
        return parseSender(data);
    }

    /**
     * channelType and channelStatus default to 0 when their keys are missing.
     */
    public static ArrayList<SenderChannel> parseChannels(String data) {
        return list(data, item -> {
            SenderChannel channel = new SenderChannel();
            channel.channelName = text(item, "channel_name");
            channel.channelType = item.optInt("channel_type");
            channel.channelStatus = item.optInt("channel_status");
            return channel;
        });
    }

    /**
     * verified comes from the verified key and transferData from the registered key. Both default
     * to false when absent.
     */
    public static ArrayList<Beneficiary> parseBeneficiaries(String data) {
        return list(data, item -> {
            Beneficiary beneficiary = new Beneficiary();
            beneficiary.id = text(item, "beneficiary_id");
            beneficiary.name = text(item, "beneficiary_name");
            beneficiary.accountNumber = text(item, "account_number");
            beneficiary.mobileNo = text(item, "mobile");
            beneficiary.ifsc = text(item, "ifsc");
            beneficiary.bankName = text(item, "bank_name");
            beneficiary.verified = item.optBoolean("verified");
            beneficiary.transferData = item.optBoolean("registered");
            return beneficiary;
        });
    }

    /**
     * Shared row reader for parseTransactions and getTransactionList. Several keys are read twice
     * into different fields, which keeps the paired fields equal. Only one commission value is
     * filled.
     */
    static Transaction transaction(JSONObject item) {
        Transaction t = new Transaction();
        t.transactionId = text(item, "transaction_id");
        t.dateTime = text(item, "date_time");
        t.amount = item.optDouble("amount", 0);
        t.status = text(item, "status");
        t.senderName = text(item, "sender_name");
        t.senderMobile = text(item, "sender_mobile");
        t.beneficiaryName = text(item, "beneficiary_name");
        t.accountNumber = text(item, "account_number");
        t.bankName = text(item, "bank_name");
        t.ifscCode = text(item, "ifsc");
        t.agentName = text(item, "agent_name");
        t.referenceNo = text(item, "reference_no");
        // The id the agent-transaction endpoint takes for all legs of this transfer.
        t.agentId = text(item, "reference_id");
        t.channel = text(item, "channel");
        t.transactionTime = text(item, "date_time");
        t.mobileNumber = text(item, "sender_mobile");
        t.aadhaarNumber = text(item, "account_number");
        t.refTxnId = text(item, "reference_no");
        t.serviceCharge = item.optDouble("service_charge", 0);
        t.commissionType = text(item, "commission_type");
        t.firstCommission = text(item, "commission");
        t.type = text(item, "type");
        t.description = text(item, "description");
        return t;
    }

    /** A transfer's legs with their numeric status (1 successful). */
    public static ArrayList<Transaction> parseTransactions(String data) {
        // Overwrites the status that transaction() took from status, putting the numeric status_id
        // in its place.
        return list(data, item -> {
            Transaction t = transaction(item);
            t.status = text(item, "status_id");
            return t;
        });
    }

    /** Transactions with their status in words, as the history lists them. */
    public static ArrayList<Transaction> getTransactionList(String data) {
        return list(data, ResponseParser::transaction);
    }

    public static ArrayList<TransactionReport> parseReports(String data) {
        return list(data, item -> {
            TransactionReport report = new TransactionReport();
            report.transactionId = text(item, "transaction_id");
            report.referenceId = text(item, "reference_no");
            report.amount = item.optDouble("amount", 0);
            report.mobileNumber = text(item, "sender_mobile");
            report.transactionStatus = text(item, "status");
            report.bankName = text(item, "bank_name");
            report.transactionDate = text(item, "date_time");
            return report;
        });
    }

    /**
     * The backend spells these keys with complain_, and status and resolution come from
     * status_name and remarks.
     */
    public static ArrayList<Complaint> parseSupportReports(String data) {
        return list(data, item -> {
            Complaint complaint = new Complaint();
            complaint.time = text(item, "created_on");
            complaint.complaintId = text(item, "complain_id");
            complaint.complaintType = text(item, "complain_type_name");
            complaint.transactionId = text(item, "transaction_id");
            complaint.issueType = text(item, "issue_name");
            complaint.comments = text(item, "comments");
            complaint.status = text(item, "status_name");
            complaint.resolution = text(item, "remarks");
            return complaint;
        });
    }

    public static ArrayList<BankInfo> parseBanks(String data) {
        return list(data, item -> {
            BankInfo bank = new BankInfo();
            bank.name = text(item, "bank_name");
            bank.ifsc = text(item, "ifsc");
            bank.logoUrl = text(item, "bank_logo");
            return bank;
        });
    }

    /**
     * enabled comes from is_service and is false when that key is missing.
     */
    public static ArrayList<ComplaintType> parseComplaintTypes(String data) {
        return list(data, item -> {
            ComplaintType type = new ComplaintType();
            type.complaintId = text(item, "complain_type_id");
            type.complaintName = text(item, "complain_type_name");
            type.enabled = item.optBoolean("is_service");
            return type;
        });
    }

    /** Issue rows: serviceName holds the issue id and serviceCode its name, as the issue sheet passes them on. */
    public static ArrayList<ServiceDetails> parseIssues(String data) {
        // serviceIcon gets the complaint type id and serviceId gets service_id.
        return list(data, item -> {
            ServiceDetails issue = new ServiceDetails();
            issue.serviceName = text(item, "issue_id");
            issue.serviceCode = text(item, "issue_name");
            issue.serviceIcon = text(item, "complain_type_id");
            issue.serviceId = text(item, "service_id");
            return issue;
        });
    }
}
