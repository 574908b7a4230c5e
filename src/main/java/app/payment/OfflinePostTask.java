/*
 * Sends one stored offline transaction to a server and then settles it in the local stores.
 * doInBackground posts the params map as a URL-encoded form body through postRequest.
 * onPostExecute sorts the reply text into success, handshake, timeout, duplicate or failure cases.
 * Outcomes collect in the shared manager's receiptItems (successes) and tlvArray (failures). While
 * countOfflineTransactions is above zero, postOfflineData is called to carry on; at zero the lists
 * are folded into requestJson and responseJson, passed to setResultData, and replaced with empty
 * arrays for the next run.
 */
package app.payment;

import app.helpers.ViewUtils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * One instance covers one transaction. The AsyncTask framework runs doInBackground off the main
 * thread and passes its string to onPostExecute on the main thread, so the shared manager state is
 * changed there, one task result at a time.
 */
public class OfflinePostTask extends AsyncTask<Void, Void, String> {
    /**
     * Endpoint that doInBackground hands to postRequest when the task runs.
     */
    public String url;
    /**
     * Form fields for the request. The raw map is passed to postRequest's HashMap<String, String>
     * parameter, so its keys and values are encoded as strings; a null value is sent as an empty
     * field.
     */
    public HashMap params;
    public PosApplication manager;
    /**
     * Key for this transaction throughout: it names the entry added to receiptItems or tlvArray,
     * and it is the counter passed to markOfflineFailed and to the delete calls on the three
     * stores.
     */
    public final String transactionId;

    /**
     * Keeps references to its arguments without copying, so the map encoded later is the same
     * object the caller passed in.
     */
    public OfflinePostTask(HashMap params, String url,
                           String txn, PosApplication offlineManager) {
        this.params = params;
        this.url = url;
        manager = offlineManager;
        transactionId=txn;
        // Only the key set is logged, never the values, and a null map logs as null here. A null
        // map would make encodeParams throw inside postRequest, which catches it and returns an
        // empty string.
        Logger.logInfo("tttttt requestList keys:: " + (params != null ? params.keySet() : null) + "\nurl:::" + url);
    }

    /**
     * Builds a form body: each entry becomes key=value with both sides URL-encoded in UTF-8,
     * joined by "&" with no leading or trailing separator. Pair order follows HashMap iteration,
     * so it is not fixed. For example, {amount: "10 50", note: null} gives "amount=10+50&note="
     * (pairs in either order), and an empty map gives "".
     */
    public final String encodeParams(HashMap<String,String> jparams) throws UnsupportedEncodingException {
        StringBuilder sbParams = new StringBuilder();
        boolean first = true;
        // The first flag suppresses the separator before the first pair only.
        for (Map.Entry<String,String> entry: jparams.entrySet()) {
            if (first)
                first = false;
            else
                sbParams.append("&");
            String key = entry.getKey();
            String value = entry.getValue();
            // A null value becomes an empty string, so URLEncoder never receives null for the
            // value; the key gets no such guard.
            if(entry.getValue()==null){
                value="";
            }
            sbParams.append(URLEncoder.encode(key, "UTF-8"));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(value, "UTF-8"));
        }
        // Logs only the encoded length, so field values stay out of the log.
        Logger.logInfo("Final request length:: " + sbParams.length());
        return sbParams.toString();
    }

    /**
     * Opens a POST connection, writes the encoded form, and returns the reply body as one string.
     * readLine drops line breaks and lines are appended directly, so multi-line replies arrive
     * joined. A 200 body is read from the input stream. Any other positive code first marks the
     * transaction failed through the constructor's manager, then reads the error stream (400 and
     * up) or the input stream. Exceptions inside the try are printed and whatever text was
     * gathered is returned, so a connect failure yields "".
     */
    public String postRequest(String requested_url, HashMap<String, String> params) {

        Logger.logInfo("REQUEST MESSAGE KEYS:::::::::" + (params != null ? params.keySet() : null));

        URL url;
        // Never null, so the check near the end always passes and the method returns at least an
        // empty string.
        StringBuilder response = new StringBuilder();
        String message = "";
        // Declared outside the try so the finally block can disconnect on every path, including
        // after an exception.
        HttpURLConnection conn = null;
        try {
            url = new URL(requested_url);
            Logger.logInfo("url::" + url);
            // 10 × 60000 ms = 600000 ms, ten minutes, used for both the connect and the read
            // timeout.
            int timeoutMils = 10 * 60000;
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(timeoutMils);
            conn.setConnectTimeout(timeoutMils);

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The body must be fully written through this stream before getResponseCode below,
            // which completes the request and reads the status.
            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String data = encodeParams(params) ;

            writer.write(data);
            writer.flush();
            // Closing the writer also closes the wrapped stream; the body is complete at this
            // point, before the status is requested.
            writer.close();
            os.close();

            //Read response

            int responseCode = conn.getResponseCode();
            Logger.logInfo("responseCode in >>Manual Posting: " + responseCode);
            // getResponseCode gives -1 when the reply is not valid HTTP, so that case reads
            // nothing and the method returns an empty string.
            if (responseCode > 0) {
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    // The reply is decoded with the platform default charset, while the request
                    // body was written as UTF-8.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    Logger.logInfo("RESPONSE OFFLINE TASK length "+ response.length());
                } else {
                    // The mark happens before the body is read, so it stands even if reading the
                    // error body then fails. onPostExecute may mark the same transaction again
                    // when it inspects this text.
                    manager.markOfflineFailed(this.transactionId);
                    String line;
                    // Codes from 400 up carry their body on the error stream; other non-200 codes
                    // are read from the normal input stream.
                    java.io.InputStream body = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(body));
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                }

            }
        } catch (Exception e) {
            // The exception is swallowed, so callers see only the text read so far and cannot tell
            // a failure from an empty reply.
            e.printStackTrace();
        }finally {
            if (conn != null)
                conn.disconnect();
        }
        if (response != null) {
            message = response.toString();
        }
        return message;
    }

    /**
     * postRequest catches its own network errors inside its try block. So response stays null only
     * if postRequest throws outside that block; otherwise it is the reply text, possibly empty.
     */
    @Override
    public String doInBackground(Void... params1) {
        String response = null;
        try {
            response = postRequest(this.url, this.params);
            Logger.logInfo("RESPONSE length ::::::" + (response != null ? response.length() : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Decides what the reply means for this transaction and either continues the chain or closes
     * the run. The first branch takes a non-empty reply free of the markers IDK, Duplicate,
     * Invalid and Settled, decrypts it and tests for success; anything else goes to the outer
     * else, where the raw text is used. Where the chain goes on, countOfflineTransactions decides
     * the next step: above zero it calls postOfflineData, and at zero it writes the summary
     * through setResultData and clears the shared lists.
     */
    @Override
    public void onPostExecute(String response) {
        // The manager passed to the constructor is shadowed here. Every step below works on the
        // shared PosApp instance; the field is used only by postRequest on a non-200 reply.
        PosApplication manager = PosApp.instance.transactionManager;
        // Logs only the length and the transaction counter, not the reply body.
        Logger.logInfo("Manual Posting Response length : " + (response != null ? response.length() : 0));
        Logger.logInfo("Manual Posting Response TXN Counter: " + this.transactionId);
        Logger.logDebug("Manual Posting Response");
        Logger.logDebug("Offline Post Response received:" + (response != null));
        List<JSONObject> responseList = new ArrayList<>();
        // Each marker is matched anywhere in the text, so a reply that only mentions "Invalid"
        // inside a field value still goes to the outer else.
        if (response != null && !response.equals("") && !response.trim().contains("IDK") && !response.trim().contains("Duplicate") && !response.trim().contains("Invalid") && !response.trim().contains("Settled")) {
            // Success is judged on the decoded body, not the raw text. The failure side checks
            // jsonResponse for null before reading it.
            JSONObject jsonResponse = manager.parseEncryptedResponse(response);
            boolean success = manager.isResponseSuccessful(jsonResponse);
            if (success) {
                // Each receipt entry is an object whose only key is the transaction id, e.g.
                // {"42": {decoded reply}}.
                JSONObject json = new JSONObject();
                try {
                    json.put(this.transactionId, jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                manager.receiptItems.put(json);
                Logger.logDebug("Before removing value:::::" + manager.bluetoothHelper.getKeysTableCount());
                Logger.logDebug("Before removing value from external database:::::" + manager.cacheProvider.getKeysTableCount());
                // The SD-card backup is counted and cleaned only when isSdCardPresent reports
                // true.
                if (manager.isSdCardPresent())
                    Logger.logDebug("Before removing value from SDCARD database:::::" + manager.backupWriter.getKeysTableCount());
                // The deletes come before countOfflineTransactions below, so that count is taken
                // after this transaction has left the stores.
                manager.bluetoothHelper.deleteUpdatedTransaction(this.transactionId);
                manager.cacheProvider.deleteTransactionByCounter(this.transactionId);
                if (manager.isSdCardPresent()) {
                    manager.backupWriter.deleteTransactionByCounter(this.transactionId);
                }
                Logger.logDebug("After removing value:::::" + manager.bluetoothHelper.getKeysTableCount());
                Logger.logDebug("After removing value from external database:::::" + manager.cacheProvider.getKeysTableCount());
                Logger.logDebug("After removing value from SDCARD database:::::" + manager.cacheProvider.getKeysTableCount());
                // Above zero the chain continues with the next transaction; at zero this was the
                // last one and the run summary is built.
                int countOffline = manager.countOfflineTransactions();
                if (countOffline > 0) {
                    manager.postOfflineData();
                } else {
                    manager.updateOfflineStatus();
                    try {
                        // The summary nests the lists as responseJson {"result": "success",
                        // "transactions": requestJson}, where requestJson holds
                        // "successTransactions" (receiptItems) and "failedTransactions"
                        // (tlvArray). Result reads "success" even if every transaction failed;
                        // only the lists carry the outcome.
                        manager.requestJson.put("successTransactions", manager.receiptItems);
                        manager.requestJson.put("failedTransactions", manager.tlvArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Unlike the other finishing paths, this one writes into the existing
                        // responseJson rather than a new JSONObject, so keys already present on it
                        // are kept in the summary.
                        manager.responseJson.put("result", "success");
                        manager.responseJson.put("transactions", manager.requestJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                    // setResultData receives responseJson before it is replaced two lines below,
                    // so this call has to stay ahead of that assignment.
                    manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                    manager.online = false;
                    manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                    // Fresh arrays rather than cleared ones: the summary just passed to
                    // setResultData keeps references to the old arrays, which stay intact, while
                    // later tasks append to the new ones.
                    manager.receiptItems = new JSONArray(new ArrayList<>());
                    manager.tlvArray = new JSONArray(new ArrayList<>());
                }
            } else {
                // The reply passed the marker filter, but isResponseSuccessful rejected the
                // decoded body.
                Logger.logDebug("Offline Post Inner Else");
                Logger.logDebug("Failed Transaction Id in " + this.transactionId);
                JSONObject json = new JSONObject();
                try {
                    json.put(this.transactionId, jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The failure is recorded before any classification, so a non-timeout reply below
                // adds the same entry a second time. Example: a decoded failure with result "05"
                // leaves two identical entries for this id in tlvArray.
                manager.tlvArray.put(json);

                if (jsonResponse == null)
                    jsonResponse = ViewUtils.logToJson("Response null");

                // IDK is checked on the decoded text here, since the raw reply was already
                // screened for it. The handshake through syncAll replaces continuing the chain,
                // and the transaction is not marked failed on this path.
                if (jsonResponse.toString().contains("IDK")) {
                    Logger.logDebug("Received IDK::::: Starting handshake");
                    manager.syncAll();
                } else {
                    // A body with neither "result" nor "message" is not parsed. It is marked
                    // failed, and the chain is continued.
                    if (response.contains("result") || response.contains("message")) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String repResult = manager.getJsonString(responseJson, "result");
                            // A result of "97", or a message starting with "97", counts as a
                            // timeout. The transaction is then neither added again nor marked
                            // failed, and it is not deleted from the stores.
                            if (repResult.equalsIgnoreCase("97") || manager.getJsonString(responseJson, "message").startsWith("97") || manager.getJsonString(responseJson, "message").startsWith("97 Communication Error")) {
                                Logger.logInfo("Timeout Case");
                            } else {
                                Logger.logDebug("Not Timeout");
                                manager.tlvArray.put(json);
                                manager.markOfflineFailed(this.transactionId);
                            }
                        } catch (Exception e) {
                            // A reply that contains the keywords but is not valid JSON lands here.
                            // It is recorded, marked failed, and the chain is continued or closed;
                            // the return keeps the count below from running a second time.
                            e.printStackTrace();
                            manager.tlvArray.put(json);
                            manager.markOfflineFailed(this.transactionId);
                            int countOffline = manager.countOfflineTransactions();
                            if (countOffline > 0) {
                                manager.postOfflineData();
                            } else {
                                manager.updateOfflineStatus();
                                try {
                                    manager.requestJson.put("successTransactions", manager.receiptItems);
                                    manager.requestJson.put("failedTransactions", manager.tlvArray);
                                } catch (JSONException f) {
                                    f.printStackTrace();
                                }
                                manager.responseJson = new JSONObject();
                                try {
                                    manager.responseJson.put("result", "success");
                                    manager.responseJson.put("transactions", manager.requestJson);
                                } catch (JSONException f) {
                                    f.printStackTrace();
                                }
                                ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                                manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                                manager.online = false;
                                manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                                manager.receiptItems = new JSONArray(new ArrayList<>());
                                manager.tlvArray = new JSONArray(new ArrayList<>());
                            }
                            return;
                        }
                        // Reached after both the timeout and the not-timeout case; this block does
                        // the same work as continueOfflinePosting.
                        int countOffline = manager.countOfflineTransactions();
                        if (countOffline > 0) {
                            manager.postOfflineData();
                        } else {
                            manager.updateOfflineStatus();
                            try {
                                manager.requestJson.put("successTransactions", manager.receiptItems);
                                manager.requestJson.put("failedTransactions", manager.tlvArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            manager.responseJson = new JSONObject();
                            try {
                                manager.responseJson.put("result", "success");
                                manager.responseJson.put("transactions", manager.requestJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                            manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                            manager.online = false;
                            manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                            manager.receiptItems = new JSONArray(new ArrayList<>());
                            manager.tlvArray = new JSONArray(new ArrayList<>());
                            JSONObject obj = new JSONObject();
                        }
                    } else {
                        manager.markOfflineFailed(this.transactionId);
                        continueOfflinePosting(manager);
                    }
                }
            }
        } else {
            // Outer branch: the reply is null, empty, or carries one of IDK, Duplicate, Invalid or
            // Settled. It is never decrypted, and its raw text is what gets recorded.
            Logger.logDebug("Offline Post Outer IF");
            Logger.logDebug("Failed Transaction Id" + this.transactionId);
            JSONObject jsonResponse = null;
            JSONObject json = null;
            if (response == null)
                jsonResponse = ViewUtils.logToJson("Response null");

            // An empty body is what postRequest returns after an exception, a non-positive
            // response code or an empty reply. The transaction is marked failed and the chain
            // continues from this branch.
            if ("".equals(response)) {
                manager.markOfflineFailed(this.transactionId);
                json = new JSONObject();
                try {
                    json.put(this.transactionId, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                manager.tlvArray.put(json);
                continueOfflinePosting(manager);
            } else {
                // IDK starts a handshake through syncAll. The transaction is neither recorded nor
                // marked, and the chain is not continued from here.
                if (response.contains("IDK")) {
                    Logger.logDebug("Received IDK::::: Starting handshake");
                    manager.syncAll();
                } else {
                    // The failure entry holds the raw reply string under the transaction id, e.g.
                    // {"42": "Invalid terminal"}.
                    json = new JSONObject();
                    try {
                        json.put(this.transactionId, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same timeout test as the inner branch. Result "97", or a message starting
                    // with "97", leaves the entry unrecorded here; any other parsed reply is
                    // recorded and marked failed.
                    if (response.contains("result") || response.contains("message")) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String repResult = manager.getJsonString(responseJson, "result");
                            if (repResult.equalsIgnoreCase("97") || manager.getJsonString(responseJson, "message").startsWith("97") || manager.getJsonString(responseJson, "message").startsWith("97 Communication Error")) {
                                Logger.logInfo("Timeout Case");
                            } else {
                                Logger.logDebug("Not Timeout");
                                manager.tlvArray.put(json);
                                manager.markOfflineFailed(this.transactionId);
                            }
                        } catch (Exception e) {
                            // Unlike the inner branch, no return follows this catch. The
                            // Duplicate/Settled test below still runs and may count and continue a
                            // second time.
                            e.printStackTrace();
                            manager.tlvArray.put(json);
                            manager.markOfflineFailed(this.transactionId);
                            int countOffline = manager.countOfflineTransactions();
                            if (countOffline > 0) {
                                manager.postOfflineData();
                            } else {
                                manager.updateOfflineStatus();
                                try {
                                    manager.requestJson.put("successTransactions", manager.receiptItems);
                                    manager.requestJson.put("failedTransactions", manager.tlvArray);
                                } catch (JSONException f) {
                                    f.printStackTrace();
                                }
                                manager.responseJson = new JSONObject();
                                try {
                                    manager.responseJson.put("result", "success");
                                    manager.responseJson.put("transactions", manager.requestJson);
                                } catch (JSONException f) {
                                    f.printStackTrace();
                                }
                                ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                                manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                                manager.online = false;
                                manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                                manager.receiptItems = new JSONArray(new ArrayList<>());
                                manager.tlvArray = new JSONArray(new ArrayList<>());
                            }
                        }
                    } else {
                        // A reply without either keyword is recorded and marked failed at once.
                        manager.tlvArray.put(json);
                        manager.markOfflineFailed(this.transactionId);
                    }

                    // These replies delete the transaction from all stores, just as a success
                    // does, even though the checks above may already have placed it in tlvArray
                    // and marked it failed.
                    if (response.trim().contains("Duplicate") || response.trim().contains("Settled")) {
                        Logger.logDebug("Duplicate Transaction Found");
                        Logger.logDebug("Before removing value:::::" + manager.bluetoothHelper.getKeysTableCount());
                        Logger.logDebug("Before removing value from external database:::::" + manager.cacheProvider.getKeysTableCount());
                        if (manager.isSdCardPresent())
                            Logger.logDebug("Before removing value from SDCARD database:::::" + manager.backupWriter.getKeysTableCount());
                        manager.bluetoothHelper.deleteUpdatedTransaction(this.transactionId);
                        manager.cacheProvider.deleteTransactionByCounter(this.transactionId);
                        if (manager.isSdCardPresent()) {
                            manager.backupWriter.deleteTransactionByCounter(this.transactionId);
                        }
                        Logger.logDebug("After removing value:::::" + manager.bluetoothHelper.getKeysTableCount());
                        Logger.logDebug("After removing value from external database:::::" + manager.cacheProvider.getKeysTableCount());
                        Logger.logDebug("After removing value from SDCARD database:::::" + manager.cacheProvider.getKeysTableCount());
                        // After the deletes, the count decides between posting the next
                        // transaction and closing the run.
                        int countOffline = manager.countOfflineTransactions();
                        if (countOffline > 0) {
                            manager.postOfflineData();
                        } else {
                            manager.updateOfflineStatus();
                            try {
                                manager.requestJson.put("successTransactions", manager.receiptItems);
                                manager.requestJson.put("failedTransactions", manager.tlvArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            manager.responseJson = new JSONObject();
                            try {
                                manager.responseJson.put("result", "success");
                                manager.responseJson.put("transactions", manager.requestJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                            manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                            manager.online = false;
                            manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                            manager.receiptItems = new JSONArray(new ArrayList<>());
                            manager.tlvArray = new JSONArray(new ArrayList<>());
                        }
                    } else {
                        // Reached for the remaining markers, such as Invalid. Putting the same key
                        // and value again leaves json unchanged.
                        try {
                            json.put(this.transactionId, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both keywords are required here, whereas the check above needed only
                        // one.
                        if (response.contains("result") && response.contains("message")) {

                            try {
                                JSONObject responseJson = new JSONObject(response);
                                String repResult = manager.getJsonString(responseJson, "result");


                                // A timeout here only skips the recording in this block; the
                                // unconditional mark after it still flags the transaction as
                                // failed, unlike the timeout handling in the inner branch.
                                if (repResult.equalsIgnoreCase("97") || manager.getJsonString(responseJson, "message").startsWith("97") || manager.getJsonString(responseJson, "message").startsWith("97 Communication Error")) {
                                    Logger.logInfo("Timeout Case");
                                } else {
                                    Logger.logDebug("Not Timeout");
                                    manager.tlvArray.put(json);
                                    manager.markOfflineFailed(this.transactionId);
                                }
                            } catch (Exception e) {
                                // If transactions remain, this catch continues the chain and
                                // returns. If none remain, it fills only requestJson and falls
                                // through to the code below, which counts again and, at zero,
                                // builds and sends the summary.
                                e.printStackTrace();
                                manager.tlvArray.put(json);
                                manager.markOfflineFailed(this.transactionId);
                                manager.markOfflineFailed(this.transactionId);
                                int countOffline = manager.countOfflineTransactions();
                                if (countOffline > 0) {
                                    manager.postOfflineData();
                                    return;
                                } else {
                                    manager.updateOfflineStatus();
                                    try {
                                        manager.requestJson.put("successTransactions", manager.receiptItems);
                                        manager.requestJson.put("failedTransactions", manager.tlvArray);
                                    } catch (JSONException f) {
                                        StringWriter writer = new StringWriter();
                                        f.printStackTrace(new PrintWriter(writer));
                                        Logger.logInfo(writer.toString());
                                    }
                                }
                            }
                        } else {
                            // Example: a plain "Invalid" reply has neither keyword. It is recorded
                            // once above and once here, so tlvArray holds two entries for it.
                            // Counting the call that follows, markOfflineFailed runs three times
                            // in all.
                            manager.tlvArray.put(json);
                            manager.markOfflineFailed(this.transactionId);
                        }

                        // Marks the transaction failed on each route that reaches this point,
                        // whatever the checks above decided.
                        manager.markOfflineFailed(this.transactionId);
                        int countOffline = manager.countOfflineTransactions();
                        if (countOffline > 0) {
                            manager.postOfflineData();
                        } else {
                            manager.updateOfflineStatus();
                            try {
                                manager.requestJson.put("successTransactions", manager.receiptItems);
                                manager.requestJson.put("failedTransactions", manager.tlvArray);
                            } catch (JSONException e) {
                                StringWriter writer = new StringWriter();
                                e.printStackTrace(new PrintWriter(writer));
                                Logger.logInfo(writer.toString());
                            }
                            manager.responseJson = new JSONObject();
                            try {
                                manager.responseJson.put("result", "success");
                                manager.responseJson.put("transactions", manager.requestJson);
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                            ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
                            manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
                            manager.online = false;
                            manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
                            manager.receiptItems = new JSONArray(new ArrayList<>());
                            manager.tlvArray = new JSONArray(new ArrayList<>());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared tail for two of the failure paths. It continues with postOfflineData while
     * countOfflineTransactions is above zero; otherwise it builds the summary, reports it through
     * setResultData, and resets online, responseJson and both arrays. Callers must record the
     * transaction first, because the summary reads receiptItems and tlvArray as they stand.
     */
    private void continueOfflinePosting(PosApplication manager) {
        int countOffline = manager.countOfflineTransactions();
        if (countOffline > 0) {
            manager.postOfflineData();
        } else {
            manager.updateOfflineStatus();
            try {
                manager.requestJson.put("successTransactions", manager.receiptItems);
                manager.requestJson.put("failedTransactions", manager.tlvArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new responseJson is built so that no keys from earlier in the run reach the
            // summary; it is replaced again after setResultData.
            manager.responseJson = new JSONObject();
            try {
                manager.responseJson.put("result", "success");
                manager.responseJson.put("transactions", manager.requestJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ViewUtils.logJsonBuilder(new StringBuilder("Final JSON OBJECT"), manager.responseJson);
            manager.setResultData("Offline Post", true, "", "", "NA", "NA", manager.responseJson);
            // Done after setResultData has the summary. Fresh arrays leave the reported lists
            // intact while the next run starts empty.
            manager.online = false;
            manager.responseJson = ViewUtils.logToJson("Manual Posting SET TO FALSE in response");
            manager.receiptItems = new JSONArray(new ArrayList<>());
            manager.tlvArray = new JSONArray(new ArrayList<>());
        }
    }

    /**
     * Adds nothing beyond the framework default before doInBackground starts.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
