package app.common2;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.data.model.B2BUser;
import app.data.model.BankItem;
import app.data.model.SortableItem;

/**
 * Static helpers that read the backend's JSON envelope and the payloads in it; every method catches
 * all exceptions and returns its default instead of throwing.
 */
public class ResponseParser {

    /**
     * True only when the response parses and service_response_code is exactly 200.
     */
    public static boolean isSuccess(String data) {
        try {
            JSONObject response = new JSONObject(data);
            // isNull is true for a missing key and for a JSON null, so neither counts as success.
            return !response.isNull("service_response_code") && response.getInt("service_response_code") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The action_data object of a successful response; null when there is none.
     */
    public static JSONObject getActionData(String data) {
        try {
            // Only an object qualifies: for list answers action_data is an array, this returns
            // null, and the list parsers read it directly.
            return new JSONObject(data).getJSONObject("service_response_data").getJSONObject("action_data");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The message of a failed response (action_data.message, or action_data itself when it is
     * text); empty when there is none.
     */
    public static String getErrorMessage(String data) {
        try {
            JSONObject error = new JSONObject(data).getJSONObject("service_response_error");
            JSONObject actionData = error.optJSONObject("action_data");
            // An object without message makes getString throw, giving "".
            return actionData != null ? actionData.getString("message") : error.getString("action_data");
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseErrorMessage(String data) {
        return getErrorMessage(data);
    }

    /**
     * A text field of action_data, or null when it is absent or null.
     */
    private static String field(String data, String name) {
        JSONObject actionData = getActionData(data);
        // The isNull check comes first because optString turns a JSON null into the text "null"; a
        // number comes back as its text, for example 12 as "12".
        return actionData == null || actionData.isNull(name) ? null : actionData.optString(name);
    }

    public static String parseToken(String data) {
        return field(data, "token");
    }

    public static String parseUserRandom(String data) {
        return field(data, "user_random");
    }

    public static String parseProcessId(String data) {
        return field(data, "process_id");
    }

    public static String parseKycRemarks(String data) {
        return field(data, "kyc_remarks");
    }

    /**
     * The agent in action_data, or null when there is none.
     */
    public static B2BUser parseUser(String data) {
        JSONObject json = getActionData(data);
        if (json == null)
            return null;
        B2BUser user = new B2BUser();
        user.userId = json.optInt("user_id");
        user.firstName = json.optString("first_name");
        user.lastName = json.optString("last_name");
        user.email = json.optString("email");
        user.mobile = json.optString("mobile");
        user.compCode = json.optString("comp_code");
        // A missing balance reads as 0; optInt and optString give 0 and "" for missing keys.
        user.balance = json.optDouble("balance", 0);
        user.coins = json.optInt("coins");
        user.userTypeId = json.optInt("user_type_id");
        user.userType = json.optString("user_type");
        user.ratingId = json.optInt("rating_id");
        user.stateId = json.optString("state_id");
        user.latitude = json.optString("latitude");
        user.longitude = json.optString("longitude");
        user.logo = json.optString("logo");
        user.kycCompleted = json.optBoolean("kyc_completed");
        // Kept null when absent or null so it stays distinct from a status of 0.
        user.activeStatus = json.isNull("active_status") ? null : json.optInt("active_status");
        // optInt cannot tell a missing user_id from 0, so valid records whether the key was there;
        // has() is also true for a JSON null.
        user.valid = json.has("user_id");
        return user;
    }

    /**
     * The mobile-number availability check: true when action_data.is_registered says the number
     * already has an account.
     */
    public static boolean isRegistered(String data) {
        JSONObject actionData = getActionData(data);
        // Also false when action_data is not an object.
        return actionData != null && actionData.optBoolean("is_registered");
    }

    /**
     * The OTP check: action_data.mobile_verified for the mobile OTP, email_verified for the email
     * OTP; false when absent.
     */
    public static boolean isOtpVerified(String data, boolean isMobile) {
        JSONObject actionData = getActionData(data);
        return actionData != null && actionData.optBoolean(isMobile ? "mobile_verified" : "email_verified");
    }

    /**
     * The message of a successful response (action_data.message), or null.
     */
    public static String parseMessage(String data) {
        return field(data, "message");
    }

    /**
     * action_data.status as a flag (an upload stored, an email already taken); false when absent.
     */
    public static boolean getStatus(String data) {
        JSONObject actionData = getActionData(data);
        return actionData != null && actionData.optBoolean("status");
    }

    /**
     * The process stage a user/UpdateProcess answer moves the user to (action_data.process_id), or
     * null.
     */
    public static String getResponseCode(String data) {
        return field(data, "process_id");
    }

    /**
     * Logs the action_data of an answer.
     */
    public static void parseResponse(String data) {
        android.util.Log.d("ResponseParser", "action_data: " + getActionData(data));
    }

    /**
     * The id the file/upload answer gives the stored file (action_data.file_id); 0 when absent.
     * The KYC update sends it back to attach the file to a document.
     */
    public static int parseStatusCode(String data) {
        JSONObject actionData = getActionData(data);
        // 0 both when the id is absent and when action_data is not an object.
        return actionData == null ? 0 : actionData.optInt("file_id");
    }

    /**
     * The id the file/upload-kyc-video answer gives the stored video (action_data.file_id), or
     * null when absent.
     */
    public static Integer parseId(String data) {
        JSONObject actionData = getActionData(data);
        // Unlike parseStatusCode, absence gives null, so an id of 0 stays distinguishable.
        return actionData == null || actionData.isNull("file_id") ? null : actionData.optInt("file_id");
    }

    /**
     * When the video KYC was completed (action_data.completed_on of user/getCurrentProcess), or null
     * while it is not.
     */
    public static String parseCompletedOn(String data) {
        return field(data, "completed_on");
    }

    /**
     * The text the user reads aloud in the KYC video (action_data.video_message), or null.
     */
    public static String getDocumentName(String data) {
        return field(data, "video_message");
    }

    /**
     * The user's KYC documents (action_data.documents: id, kyc_document_id, name, status,
     * is_active, is_rejected); empty when there are none.
     */
    public static java.util.ArrayList<app.data.model.Order> parseDocumentList(String data) {
        java.util.ArrayList<app.data.model.Order> documents = new java.util.ArrayList<>();
        JSONObject actionData = getActionData(data);
        // items is null when action_data is missing or documents is not an array; the loop then
        // adds nothing.
        org.json.JSONArray items = actionData == null ? null : actionData.optJSONArray("documents");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            app.data.model.Order document = new app.data.model.Order();
            document.id = item.optInt("id");
            document.documentId = item.optInt("kyc_document_id");
            document.name = item.optString("name");
            document.status = item.optInt("status");
            document.active = item.optBoolean("is_active");
            document.rejected = item.optBoolean("is_rejected");
            documents.add(document);
        }
        return documents;
    }

    /**
     * The pincode lookup: action_data is a list of {pincode_id, pincode, area_name}. Keyed by
     * pincode_id; priority holds the pincode digits and tag the text shown for a pick.
     */
    public static Map<Long, SortableItem> parsePincodeMap(String data) {
        // LinkedHashMap keeps the server's order; a repeated pincode_id replaces the earlier value
        // but keeps its first position.
        Map<Long, SortableItem> pincodes = new LinkedHashMap<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                SortableItem item = new SortableItem();
                // getLong throws when either number is missing; the loop stops there and the
                // entries read before it are returned.
                item.id = json.getLong("pincode_id");
                item.priority = json.getLong("pincode");
                // Example: pincode 110001 in area "Central" gives "110001 - Central"; without
                // area_name it is "110001 - ".
                item.tag = item.priority + " - " + json.optString("area_name");
                pincodes.put(item.id, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pincodes;
    }

    /**
     * The bank list: action_data is a list of {bank_name, bank_code, ifsc}. Each is a Bank, so the
     * list serves callers of either type (registration's BankItem, the withdraw bank picker's Bank).
     */
    @SuppressWarnings("unchecked")
    public static <T extends BankItem> ArrayList<T> parseBankList(String data) {
        ArrayList<T> banks = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                // Every element is a Bank whatever T is, so callers may ask only for a type that
                // Bank belongs to.
                BankItem bank = new app.data.model.Bank();
                bank.name = json.optString("bank_name");
                bank.code = json.optString("bank_code");
                bank.ifsc = json.optString("ifsc");
                banks.add((T) bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return banks;
    }

    /**
     * The notification list: action_data is a list of {notification_id, sender, receiver, title,
     * message (a picture URL), category, link, timestamp (the id for marking it read), read,
     * pinned, promotional}.
     */
    public static ArrayList<app.data.model.Notification2> parseNotifications(String data) {
        ArrayList<app.data.model.Notification2> notifications = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                app.data.model.Notification2 notification = new app.data.model.Notification2();
                notification.id = json.optInt("notification_id");
                notification.sender = json.optString("sender");
                notification.receiver = json.optString("receiver");
                notification.title = json.optString("title");
                notification.message = json.optString("message");
                notification.category = json.optString("category");
                notification.link = json.optString("link");
                notification.timestamp = json.optString("timestamp");
                // optBoolean gives false for a missing flag.
                notification.read = json.optBoolean("read");
                notification.pinned = json.optBoolean("pinned");
                notification.promotional = json.optBoolean("promotional");
                notifications.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * The version check: action_data {update_required, current_version}.
     */
    public static boolean isUpdateRequired(String data) {
        JSONObject json = getActionData(data);
        return json != null && json.optBoolean("update_required");
    }

    /**
     * The ledger: action_data is a list of {transaction_id, entry_date (yyyy/MM/dd), narration,
     * credit, debit, closing_balance}.
     */
    public static ArrayList<app.data.model.ReportItem> parseLedgerItems(String data) {
        ArrayList<app.data.model.ReportItem> items = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                app.data.model.ReportItem item = new app.data.model.ReportItem();
                item.transactionId = json.optString("transaction_id");
                item.date = json.optString("entry_date");
                item.narration = json.optString("narration");
                // Missing amounts read as 0 rather than NaN.
                item.credit = json.optDouble("credit", 0);
                item.debit = json.optDouble("debit", 0);
                item.balance = json.optDouble("closing_balance", 0);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Logs the message of a failed response.
     */
    public static void handleError(String data) {
        Log.e("ResponseParser", "Error: " + getErrorMessage(data));
    }

    // ------------------------------------------------------------------ wallet top-up

    /**
     * The payment gateway's key (action_data.gateway_key of payment/initiate?showoptions=true), or
     * null.
     */
    public static String getGatewayKey(String data) {
        return field(data, "gateway_key");
    }

    /**
     * action_data as text: the payment-initiate request a deposit answers with, or the gateway URL
     * (with order_id) payment/initiate answers with; null when absent.
     */
    public static String getData(String data) {
        try {
            // Any action_data type is turned into text: an object gives its JSON, a string itself,
            // and a JSON null the text "null".
            return new JSONObject(data).getJSONObject("service_response_data").get("action_data").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The transaction_id of a payment-initiate request body, or null.
     */
    public static String getTransactionId(String request) {
        try {
            return new JSONObject(request).getString("transaction_id");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The amount of a payment-initiate request body, or null.
     */
    public static String getAmount(String request) {
        try {
            return new JSONObject(request).getString("amount");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The gateway charges: action_data is a list of {payment_mode, charge_type (PERCENT or FLAT),
     * charge_value} into Payment {status, method, amount}.
     */
    public static ArrayList<app.data.model.Payment> parsePayments(String data) {
        ArrayList<app.data.model.Payment> items = new ArrayList<>();
        try {
            // list() already gives an empty array on failure, so the catch here is reached only
            // through a bad row.
            JSONArray rows = list(data);
            for (int i = 0; i < rows.length(); i++) {
                app.data.model.Payment item = new app.data.model.Payment();
                item.status = rows.getJSONObject(i).optInt("payment_mode");
                item.method = rows.getJSONObject(i).optString("charge_type");
                // charge_value is a percent or a flat amount depending on method; no charge is
                // computed here.
                item.amount = rows.getJSONObject(i).optDouble("charge_value", 0);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The company's bank accounts for offline deposits: {bank_id, bank_name, account_number,
     * account_holder, ifsc} into TransactionData {photo, name, phone, country, code}.
     */
    public static ArrayList<app.data.model.TransactionData> parseParentBanks(String data) {
        ArrayList<app.data.model.TransactionData> items = new ArrayList<>();
        try {
            JSONArray rows = list(data);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject json = rows.getJSONObject(i);
                app.data.model.TransactionData item = new app.data.model.TransactionData();
                // photo holds bank_id as text, not a picture.
                item.photo = json.optString("bank_id");
                item.name = json.optString("bank_name");
                item.phone = json.optString("account_number");
                item.country = json.optString("account_holder");
                item.code = json.optString("ifsc");
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The wallet deposits: {transaction_id, created_on, status, mobile, remark, amount,
     * service_charge}.
     */
    public static ArrayList<app.data.model.Transaction> parseTransactions(String data) {
        ArrayList<app.data.model.Transaction> items = new ArrayList<>();
        try {
            JSONArray rows = list(data);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject json = rows.getJSONObject(i);
                items.add(transaction(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The deposit report: {request_id, deposit_date, transfer_mode, bank_name, status, amount} into
     * ProductInfo {sku, model, brand, size, color, price}.
     */
    public static ArrayList<app.data.model.ProductInfo> parseDepositReport(String data) {
        ArrayList<app.data.model.ProductInfo> items = new ArrayList<>();
        try {
            JSONArray rows = list(data);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject json = rows.getJSONObject(i);
                app.data.model.ProductInfo item = new app.data.model.ProductInfo();
                item.sku = json.optString("request_id");
                item.model = json.optString("deposit_date");
                item.brand = json.optString("transfer_mode");
                item.size = json.optString("bank_name");
                item.color = json.optString("status");
                item.price = json.optDouble("amount", 0);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * True when the agent has a virtual account (action_data.account_code is set).
     */
    public static boolean hasVirtualAccount(String data) {
        String code = field(data, "account_code");
        // An empty account_code counts as no account, the same as absent or null.
        return code != null && !code.isEmpty();
    }

    /**
     * The virtual account: {beneficiary_name, account_number, ifsc, bank_name} into Account {token,
     * password, userName, role}.
     */
    public static app.data.model.Account parseAccountDetails(String data) {
        JSONObject json = getActionData(data);
        // Null only when action_data is not an object; missing fields give "".
        if (json == null)
            return null;
        app.data.model.Account account = new app.data.model.Account();
        account.token = json.optString("beneficiary_name");
        account.password = json.optString("account_number");
        account.userName = json.optString("ifsc");
        account.role = json.optString("bank_name");
        return account;
    }

    /**
     * The service-pack catalogue (services, products, purchased services): action_data is a list of
     * {product_id, product_name, service_name, description, amount, coins, image, purchased,
     * is_active}. A purchased entry has postal "1", others null.
     */
    public static ArrayList<app.data.model.Transaction2> parseProducts(String data) {
        ArrayList<app.data.model.Transaction2> products = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                app.data.model.Transaction2 product = new app.data.model.Transaction2();
                product.id = json.optInt("product_id");
                product.name = json.optString("product_name");
                product.reference = json.optString("service_name");
                product.description = json.optString("description");
                product.amount = json.optDouble("amount", 0);
                product.count = json.optInt("coins");
                // Checked with isNull because optString would turn a JSON null into "null".
                product.last = json.isNull("image") ? null : json.optString("image");
                // postal is a flag here: "1" for purchased, null otherwise.
                product.postal = json.optBoolean("purchased") ? "1" : null;
                product.active = json.optBoolean("is_active");
                products.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    public static ArrayList<app.data.model.Transaction2> parseServices(String data) {
        return parseProducts(data);
    }

    /**
     * The combo packs: the catalogue fields of parseProducts, into Booking (title, location = the
     * services, reference = description, price, quantity = coins, end = image, contact = "1" when
     * purchased, paid = is_active).
     */
    public static ArrayList<app.data.model.Booking> parseComboProducts(String data) {
        ArrayList<app.data.model.Booking> combos = new ArrayList<>();
        // A failed parse gives an empty list here too, since parseProducts never throws.
        for (app.data.model.Transaction2 product : parseProducts(data)) {
            app.data.model.Booking combo = new app.data.model.Booking();
            combo.id = product.id;
            combo.title = product.name;
            combo.location = product.reference;
            combo.reference = product.description;
            combo.price = product.amount;
            combo.quantity = product.count;
            combo.end = product.last;
            combo.contact = product.postal;
            combo.paid = product.active;
            combos.add(combo);
        }
        return combos;
    }

    /**
     * The agent's bank accounts: action_data is a list of {user_bank_id, bank_name, account_number,
     * account_holder, ifsc} into TransactionData {size, name, phone, country, code}.
     */
    public static ArrayList<app.data.model.TransactionData> parseAccountList(String data) {
        ArrayList<app.data.model.TransactionData> accounts = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                app.data.model.TransactionData account = new app.data.model.TransactionData();
                // size holds user_bank_id as a number.
                account.size = json.optInt("user_bank_id");
                account.name = json.optString("bank_name");
                account.phone = json.optString("account_number");
                account.country = json.optString("account_holder");
                account.code = json.optString("ifsc");
                accounts.add(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * The withdraw charges: action_data {low_amount_charge (500 to 24999), high_amount_charge
     * (25000 to 200000)} into Coordinates {latitude, longitude}; null when absent.
     */
    public static app.data.model.Coordinates parsePendingRequest(String data) {
        JSONObject json = getActionData(data);
        // Without low_amount_charge there are no charges; a missing high_amount_charge still reads
        // as NaN, since optDouble without a fallback gives NaN.
        if (json == null || !json.has("low_amount_charge"))
            return null;
        app.data.model.Coordinates charges = new app.data.model.Coordinates();
        charges.latitude = json.optDouble("low_amount_charge");
        charges.longitude = json.optDouble("high_amount_charge");
        return charges;
    }

    /**
     * The withdrawals in the wallet history: the rows of action_data with type "Withdraw",
     * {transaction_id, created_on, status, mobile (the account number), remark, amount,
     * service_charge}.
     */
    public static ArrayList<app.data.model.Transaction> parseWithdrawHistory(String data) {
        ArrayList<app.data.model.Transaction> items = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                // Exact, case-sensitive match; rows with another or no type are skipped.
                if (!"Withdraw".equals(json.optString("type")))
                    continue;
                items.add(transaction(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The withdraw report: action_data is a list of {transaction_id, entry_date, narration, amount,
     * closing_balance} into ProductInfo {sku, model, brand, price, size}.
     */
    public static ArrayList<app.data.model.ProductInfo> parseReportItems(String data) {
        ArrayList<app.data.model.ProductInfo> items = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                app.data.model.ProductInfo item = new app.data.model.ProductInfo();
                item.sku = json.optString("transaction_id");
                item.model = json.optString("entry_date");
                item.brand = json.optString("narration");
                item.price = json.optDouble("amount", 0);
                // closing_balance is kept as text in size, while amount is read as a number.
                item.size = json.optString("closing_balance");
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The message of a purchase or transfer answer (action_data.message), or null.
     */
    public static String getTransactionMessage(String data) {
        return field(data, "message");
    }

    /**
     * The list in action_data; empty when there is none.
     */
    private static JSONArray list(String data) {
        try {
            // Empty also when action_data is an object, since getJSONArray then throws.
            return new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * action_data.message of a successful response, else the error message.
     */
    public static String getSuccessMessage(String data) {
        String message = field(data, "message");
        // Falls back to the error message, which is "" when neither text exists.
        return message != null ? message : getErrorMessage(data);
    }

    public static String getMessage(String data) {
        return getSuccessMessage(data);
    }

    /**
     * Complaint types: {complain_type_id, complain_type_name, is_service} as Option label, text, enabled.
     */
    public static ArrayList<app.data.model.Option> parseComplaintTypes(String data) {
        ArrayList<app.data.model.Option> types = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            app.data.model.Option type = new app.data.model.Option();
            // label holds the type id as text.
            type.label = json.optString("complain_type_id");
            type.text = json.optString("complain_type_name");
            type.enabled = json.optBoolean("is_service");
            types.add(type);
        }
        return types;
    }

    /**
     * Issue mapping: {issue_id, issue_name, complain_type_id, service_id} as SimpleRecord title,
     * subtitle, id, body.
     */
    public static ArrayList<app.data.model.SimpleRecord> parseIssueTypes(String data) {
        ArrayList<app.data.model.SimpleRecord> issues = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            app.data.model.SimpleRecord issue = new app.data.model.SimpleRecord();
            // title holds the issue id and id holds the complaint type id, both as text.
            issue.title = json.optString("issue_id");
            issue.subtitle = json.optString("issue_name");
            issue.id = json.optString("complain_type_id");
            issue.body = json.optString("service_id");
            issues.add(issue);
        }
        return issues;
    }

    /**
     * The complaint report: one JSON object per complaint (fields in the stand-in's README).
     */
    public static ArrayList<JSONObject> parseComplaints(String data) {
        ArrayList<JSONObject> complaints = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for a row that is not an object, so the list may hold
            // nulls.
            complaints.add(list.optJSONObject(i));
        }
        return complaints;
    }

    /**
     * The recharge answer: action_data {title, message, status, transaction_id, balance}.
     */
    public static String getTitle(String data) {
        return field(data, "title");
    }

    public static String getHeading(String data) {
        return getTitle(data);
    }

    /**
     * The wallet balance after a debit (action_data.balance); null when the answer has none.
     */
    public static Double getBalance(String data) {
        String balance = field(data, "balance");
        // field gives the number as text, for example 1250.5 becomes "1250.5", which
        // Double.valueOf reads back as 1250.5.
        return balance == null ? null : Double.valueOf(balance);
    }

    public static String parseError(String data) {
        return getErrorMessage(data);
    }

    /**
     * Operators: {operator_id, operator_name} as Message2 code and text.
     */
    public static ArrayList<app.data.model.Message2> parseOperators(String data) {
        ArrayList<app.data.model.Message2> operators = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            operators.add(operator(list.optJSONObject(i)));
        }
        return operators;
    }

    /** A wallet history row: {transaction_id, created_on, status, mobile, remark, amount, service_charge}. */
    private static app.data.model.Transaction transaction(JSONObject json) {
        app.data.model.Transaction item = new app.data.model.Transaction();
        item.transactionId = json.optString("transaction_id");
        item.time = json.optString("created_on");
        item.status = json.optString("status");
        item.mobile = json.optString("mobile");
        item.remark = json.optString("remark");
        item.amount = json.optDouble("amount", 0);
        item.serviceCharge = json.optDouble("service_charge", 0);
        return item;
    }

    private static app.data.model.Message2 operator(JSONObject json) {
        app.data.model.Message2 operator = new app.data.model.Message2();
        operator.code = json.optInt("operator_id");
        operator.text = json.optString("operator_name");
        return operator;
    }

    /**
     * Circles: {circle_id, circle_name} as Code number and message.
     */
    public static ArrayList<app.data.model.Code> parseCircleList(String data) {
        ArrayList<app.data.model.Code> circles = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            circles.add(circle(list.optJSONObject(i)));
        }
        return circles;
    }

    private static app.data.model.Code circle(JSONObject json) {
        app.data.model.Code circle = new app.data.model.Code();
        circle.number = json.optInt("circle_id");
        circle.message = json.optString("circle_name");
        return circle;
    }

    /**
     * The operator of a mobile number's lookup (action_data.operator), or null.
     */
    public static app.data.model.Message2 parseOperator(String data) {
        JSONObject json = getActionData(data);
        // optJSONObject is null when operator is absent or not an object.
        return json == null || json.optJSONObject("operator") == null ? null : operator(json.optJSONObject("operator"));
    }

    /**
     * The circle of a mobile number's lookup (action_data.circle), or null.
     */
    public static app.data.model.Code parseCircle(String data) {
        JSONObject json = getActionData(data);
        return json == null || json.optJSONObject("circle") == null ? null : circle(json.optJSONObject("circle"));
    }

    /**
     * Plans, by category: {plan_id, category_id, category_name, amount, validity, description} as
     * Shipment id, rate, trackingNumber, cost, carrier, notes.
     */
    public static ArrayList<app.data.model.Shipment> parsePlanList(String data) {
        ArrayList<app.data.model.Shipment> plans = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            app.data.model.Shipment plan = new app.data.model.Shipment();
            plan.id = json.optLong("plan_id");
            // rate holds category_id, the grouping key for plan categories.
            plan.rate = json.optInt("category_id");
            plan.trackingNumber = json.optString("category_name");
            // optDouble without a fallback gives NaN for a missing amount, unlike the parsers
            // above that default to 0.
            plan.cost = json.optDouble("amount");
            plan.carrier = json.optString("validity");
            plan.notes = json.optString("description");
            plans.add(plan);
        }
        return plans;
    }

    /**
     * Recharges (top 10 and search): {transaction_id, number, operator_name, amount, status_name,
     * created_on} as Review title, author, comment, score, reply, date.
     */
    public static ArrayList<app.data.model.Review> parseItems(String data) {
        ArrayList<app.data.model.Review> items = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            app.data.model.Review item = new app.data.model.Review();
            item.title = json.optString("transaction_id");
            item.author = json.optString("number");
            item.comment = json.optString("operator_name");
            // A missing amount gives NaN here too.
            item.score = json.optDouble("amount");
            item.reply = json.optString("status_name");
            item.date = json.optString("created_on");
            items.add(item);
        }
        return items;
    }

    public static ArrayList<app.data.model.Review> parseDthTransactions(String data) {
        return parseItems(data);
    }

    /**
     * The recharge report: {transaction_id, number, amount, closing_balance, status_name,
     * created_on} as Invoice number, customer, subtotal, total, status, date.
     */
    public static ArrayList<app.data.model.Invoice> parseInvoices(String data) {
        ArrayList<app.data.model.Invoice> invoices = new ArrayList<>();
        JSONArray list = list(data);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            app.data.model.Invoice invoice = new app.data.model.Invoice();
            invoice.number = json.optString("transaction_id");
            invoice.customer = json.optString("number");
            invoice.subtotal = json.optDouble("amount");
            invoice.total = json.optDouble("closing_balance");
            invoice.status = json.optString("status_name");
            invoice.date = json.optString("created_on");
            invoices.add(invoice);
        }
        return invoices;
    }

    public static ArrayList<app.data.model.Invoice> parseReports(String data) {
        return parseInvoices(data);
    }

    /** The mini-ATM order's reference (action_data.reference) of an initiate reply; empty when absent. */
    public static String parseTransactionRef(String data) {
        String reference = field(data, "reference");
        // Empty instead of null, so callers can use the text without a null check.
        return reference == null ? "" : reference;
    }

    /**
     * The card reader SDK's result (the vendor host's reply): transactionId, amount, responseCode,
     * rrn, cardNumber, cardType, mid, tid, batchNumber, invoiceNumber, authCode, date, time, tvr,
     * tsi, aid, applicationName, balanceAmount, message; null when it does not parse.
     */
    public static app.data.model.TransactionData2 parseTransaction(String data) {
        try {
            // Null only when data is not a JSON object; a missing field gives "".
            JSONObject r = new JSONObject(data);
            app.data.model.TransactionData2 t = new app.data.model.TransactionData2();
            t.transactionId = r.optString("transactionId");
            t.amount = r.optString("amount");
            t.responseCode = r.optString("responseCode");
            t.rrn = r.optString("rrn");
            // referenceNumber always repeats rrn.
            t.referenceNumber = t.rrn;
            t.cardNumber = r.optString("cardNumber");
            t.cardType = r.optString("cardType");
            t.mid = r.optString("mid");
            t.tid = r.optString("tid");
            t.batchNo = r.optString("batchNumber");
            t.invoiceNo = r.optString("invoiceNumber");
            t.authCode = r.optString("authCode");
            t.date = r.optString("date");
            t.time = r.optString("time");
            t.tvr = r.optString("tvr");
            t.tsi = r.optString("tsi");
            t.applIdentifier = r.optString("aid");
            t.applName = r.optString("applicationName");
            t.balance = r.optString("balanceAmount");
            t.subtitle = r.optString("message");
            t.tranType = r.optString("transType");
            t.status = r.optString("result");
            // responseCode "00" gives tranStatus "2"; any other code, including "" when it is
            // missing, gives "3".
            t.tranStatus = "00".equals(t.responseCode) ? "2" : "3";
            return t;
        } catch (Exception e) {
            return null;
        }
    }
}
