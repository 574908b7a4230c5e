/*
 * Extracts values from the JSON text of a response envelope. A service_response_code of 200 marks
 * success, service_response_data carries the payload under action_data, and service_response_error
 * carries failures. Each method parses its input afresh, catches every exception, prints its stack
 * trace and returns a default (false, empty string, empty list or null) instead of throwing.
 * parseTransactions reuses parseTransactionStatus by wrapping each list item in a synthetic
 * success envelope.
 */
package app.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.transaction.AepsTransaction;
import app.model.transaction.StatementItem;

public class ResponseParser {

    /**
     * Reads the code with getInt, which also coerces a numeric string, so
     * {"service_response_code":"200"} counts as success. A missing, null or non-numeric code, a
     * null input or malformed JSON all give false.
     */
    public static boolean isSuccess(String data) {
        boolean success = false;
        try {
            if (data != null) {
                JSONObject rmtdData = new JSONObject(data);
                if (rmtdData.has("service_response_code") && !rmtdData.isNull("service_response_code") && rmtdData.getInt("service_response_code") == 200) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /* Returns the action data of a successful response, or empty if
     there is none. */
    public static String getActionData(String data) {
        String message = "";
        try {
            JSONObject responseObject = new JSONObject(data);
            // Returns empty for any code other than 200 and for a missing or JSON-null
            // service_response_data; if that field is not an object, the catch also returns empty.
            if (responseObject.has("service_response_code") && !responseObject.isNull("service_response_code") && responseObject.getInt("service_response_code") == 200) {
                if (responseObject.has("service_response_data") && !responseObject.isNull("service_response_data")) {
                    JSONObject dataObject = responseObject.getJSONObject("service_response_data");
                    if (dataObject.has("action_data")) {
                        // getString coerces a non-string action_data, so an object or array comes
                        // back as its JSON text.
                        message = dataObject.getString("action_data");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /* Returns the error message of a failed response, or the raw action
     data if it holds no message; empty if there is none. */
    public static String getErrorMessage(String data) {
        String message = "";
        try {
            if (data != null) {
                JSONObject rmtdData = new JSONObject(data);
                // Only a present, non-null code other than 200 counts as a failure; a successful
                // or code-less response yields empty.
                if (rmtdData.has("service_response_code") && !rmtdData.isNull("service_response_code") && rmtdData.getInt("service_response_code") != 200) {
                    if (rmtdData.has("service_response_error") && !rmtdData.isNull("service_response_error")) {
                        // A string action_data is returned as is, so
                        // {"service_response_code":400,"service_response_error":{"action_data":"Invalid
                        // OTP"}} gives "Invalid OTP"; a number comes back as its text.
                        JSONObject errorData = rmtdData.getJSONObject("service_response_error");
                        // get throws when action_data is absent, which ends in the catch with an
                        // empty result; once the value is a JSONObject, the has and isNull checks
                        // below are always true.
                        if (errorData.get("action_data") instanceof JSONObject) {
                            if (errorData.has("action_data") && !errorData.isNull("action_data")) {
                                JSONObject errData = errorData.getJSONObject("action_data");
                                if (errData.has("message")) {
                                    message = errData.getString("message");
                                } else
                                    message = errorData.getString("action_data");
                            }
                        } else
                            message = errorData.getString("action_data");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /* This method parses the mini statement entries of the given array. */
    public static ArrayList<StatementItem> parseMiniStatements(String data) {
        ArrayList<StatementItem> miniStatementList = new ArrayList<>();
        try {
            JSONArray responseArray = null;
            if (data != null) {
                // The input is a bare JSON array rather than the envelope, and no response code is
                // checked; a null input gives an empty list.
                responseArray = new JSONArray(data);
                // One try covers the whole loop, so if element i is not an object, the items
                // before it are kept and the rest are dropped.
                for (int i = 0; i < responseArray.length(); i++) {
                    StatementItem statementItem = new StatementItem();
                    JSONObject dataObject = responseArray.getJSONObject(i);
                    // The mapping is date to code, txn_type to value, amount to type and narration
                    // to name; an absent key leaves that field at its default.
                    if (dataObject.has("date")) {
                        statementItem.code = dataObject.getString("date");
                    }
                    if (dataObject.has("txn_type")) {
                        statementItem.value = dataObject.getString("txn_type");
                    }
                    if (dataObject.has("amount")) {
                        statementItem.type = dataObject.getString("amount");
                    }
                    if (dataObject.has("narration")) {
                        statementItem.name = dataObject.getString("narration");
                    }
                    miniStatementList.add(statementItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return miniStatementList;
    }

    /**
     * Returns null unless the input is non-null, parses, has code 200, a non-null
     * service_response_data and an action_data key.
     */
    public static AepsTransaction parseTransactionStatus(String data) {
        AepsTransaction transactionDetail = null;
        try {
            if (data != null) {
                JSONObject rmtdData = new JSONObject(data);
                if (rmtdData.has("service_response_code") && !rmtdData.isNull("service_response_code") && rmtdData.getInt("service_response_code") == 200) {
                    if (rmtdData.has("service_response_data") && !rmtdData.isNull("service_response_data")) {
                        JSONObject jsonObject = rmtdData.getJSONObject("service_response_data");
                        if (jsonObject.has("action_data")) {
                            // The object is created before action_data is read. An action_data
                            // that is JSON null or not an object throws into the catch, and the
                            // method returns this empty AepsTransaction instead of null.
                            transactionDetail = new AepsTransaction();
                            JSONObject dataObject = jsonObject.getJSONObject("action_data");
                            // Each field below is copied only when its key is present and not JSON
                            // null, otherwise it keeps its default; getString coerces numbers, so
                            // "amount":150 becomes "150".
                            if (dataObject.has("transaction_id") && !dataObject.isNull("transaction_id")) {
                                transactionDetail.transactionId = dataObject.getString("transaction_id");
                            }
                            if (dataObject.has("status_id") && !dataObject.isNull("status_id")) {
                                transactionDetail.statusId = dataObject.getString("status_id");
                            }
                            if (dataObject.has("bank_rrn") && !dataObject.isNull("bank_rrn")) {
                                transactionDetail.bankRrn = dataObject.getString("bank_rrn");
                            }
                            if (dataObject.has("mobile") && !dataObject.isNull("mobile")) {
                                transactionDetail.mobile = dataObject.getString("mobile");
                            }
                            if (dataObject.has("bank_name") && !dataObject.isNull("bank_name")) {
                                transactionDetail.bankName = dataObject.getString("bank_name");
                            }
                            if (dataObject.has("balance_amount") && !dataObject.isNull("balance_amount")) {
                                transactionDetail.balanceAmount = dataObject.getString("balance_amount");
                            }
                            if (dataObject.has("transaction_type") && !dataObject.isNull("transaction_type")) {
                                transactionDetail.transactionType = dataObject.getString("transaction_type");
                            }
                            if (dataObject.has("message") && !dataObject.isNull("message")) {
                                transactionDetail.message = dataObject.getString("message");
                            }

                            if (dataObject.has("status_name") && !dataObject.isNull("status_name")) {
                                transactionDetail.statusName = dataObject.getString("status_name");
                            }
                            if (dataObject.has("aadhar_number") && !dataObject.isNull("aadhar_number")) {
                                transactionDetail.aadharNumber = dataObject.getString("aadhar_number");
                            }
                            if (dataObject.has("inserted_on") && !dataObject.isNull("inserted_on")) {
                                transactionDetail.insertedOn = dataObject.getString("inserted_on");
                            }
                            if (dataObject.has("amount") && !dataObject.isNull("amount")) {
                                transactionDetail.amount = dataObject.getString("amount");
                            }
                            if (dataObject.has("super_distributor_tds") && !dataObject.isNull("super_distributor_tds")) {
                                transactionDetail.superDistributorTds = dataObject.getString("super_distributor_tds");
                            }
                            if (dataObject.has("master_distributor_tds") && !dataObject.isNull("master_distributor_tds")) {
                                transactionDetail.masterDistributorTds = dataObject.getString("master_distributor_tds");
                            }
                            if (dataObject.has("distributor_tds") && !dataObject.isNull("distributor_tds")) {
                                transactionDetail.distributorTds = dataObject.getString("distributor_tds");
                            }
                            if (dataObject.has("agent_tds") && !dataObject.isNull("agent_tds")) {
                                transactionDetail.agentTds = dataObject.getString("agent_tds");
                            }
                            if (dataObject.has("user_id") && !dataObject.isNull("user_id")) {
                                transactionDetail.userId = dataObject.getString("user_id");
                            }
                            if (dataObject.has("super_distributor_id") && !dataObject.isNull("super_distributor_id")) {
                                transactionDetail.superDistributorId = dataObject.getString("super_distributor_id");
                            }
                            if (dataObject.has("master_distributor_id") && !dataObject.isNull("master_distributor_id")) {
                                transactionDetail.masterDistributorId = dataObject.getString("master_distributor_id");
                            }
                            if (dataObject.has("distributor_id") && !dataObject.isNull("distributor_id")) {
                                transactionDetail.distributorId = dataObject.getString("distributor_id");
                            }
                            if (dataObject.has("agent_id") && !dataObject.isNull("agent_id")) {
                                transactionDetail.agentId = dataObject.getString("agent_id");
                            }
                            if (dataObject.has("super_distributor_commission") && !dataObject.isNull("super_distributor_commission")) {
                                transactionDetail.superDistributorCommission = dataObject.getString("super_distributor_commission");
                            }
                            if (dataObject.has("master_distributor_commission") && !dataObject.isNull("master_distributor_commission")) {
                                transactionDetail.masterDistributorCommission = dataObject.getString("master_distributor_commission");
                            }
                            if (dataObject.has("distributor_commission") && !dataObject.isNull("distributor_commission")) {
                                transactionDetail.distributorCommission = dataObject.getString("distributor_commission");
                            }
                            if (dataObject.has("agent_commission") && !dataObject.isNull("agent_commission")) {
                                transactionDetail.agentCommission = dataObject.getString("agent_commission");
                            }
                            if (dataObject.has("current_balance") && !dataObject.isNull("current_balance")) {
                                transactionDetail.currentBalance = dataObject.getString("current_balance");
                            }

                            if (dataObject.has("discount") && !dataObject.isNull("discount")) {
                                transactionDetail.discount = dataObject.getString("discount");
                            }

                            // Kept as raw text; an array value becomes its JSON text, a form
                            // parseMiniStatements accepts.
                            if (dataObject.has("mini_statement_structure_model") && !dataObject.isNull("mini_statement_structure_model")) {
                                transactionDetail.miniStatementStructureModel = dataObject.getString("mini_statement_structure_model");
                            }
                            if (dataObject.has("remark") && !dataObject.isNull("remark")) {
                                transactionDetail.remark = dataObject.getString("remark");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return transactionDetail;
    }

    /**
     * Returns the whole service_response_data object as JSON text, not just action_data. A non-200
     * code or a missing or null field gives empty, and a non-object value throws into the catch,
     * also giving empty.
     */
    public static String getResponseData(String data) {
        String responseData = "";
        try {
            JSONObject respObject = new JSONObject(data);
            if (respObject.has("service_response_code") && !respObject.isNull("service_response_code") && respObject.getInt("service_response_code") == 200) {
                if (respObject.has("service_response_data") && !respObject.isNull("service_response_data")) {
                    JSONObject dataObject = respObject.getJSONObject("service_response_data");
                    responseData = dataObject.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    /** Reads a list of transactions (history) with the same fields as parseTransactionStatus. */
    public static ArrayList<AepsTransaction> parseTransactions(String data) {
        ArrayList<AepsTransaction> transactions = new ArrayList<>();
        try {
            // The chain reads the envelope without checking the response code; a missing
            // service_response_data or an action_data that is not an array throws and yields an
            // empty list.
            JSONArray items = new JSONObject(data).getJSONObject("service_response_data").getJSONArray("action_data");
            for (int i = 0; i < items.length(); i++) {
                // Each item is wrapped in a synthetic envelope with code 200 so
                // parseTransactionStatus applies its field mapping and returns a non-null object.
                // A non-object item throws and ends the loop, keeping the earlier entries.
                JSONObject one = new JSONObject().put("service_response_code", 200)
                        .put("service_response_data", new JSONObject().put("action_data", items.getJSONObject(i)));
                transactions.add(parseTransactionStatus(one.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transactions;
    }
}
