package app.payment;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.telephony.TelephonyManager;
import app.framework.base.common.crypto.util.NetworkUtils;
import app.support.common.util.ViewUtils;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApplication extends Application {

    /**
     * Current transaction type
     */
    public String txnType = "SALE";
    public String cardRef;
    public String authKey;
    /**
     * Shared preferences
     */
    public SharedPreferences prefs;
    /**
     * Telephony manager
     */
    public TelephonyManager teleManager;
    public boolean connected;
    public TransactionMessage bluetoothConn;
    public PaymentMode reader;
    /**
     * Current USB device
     */
    public UsbDevice usbDevice;
    public CardTradeHandler currentDevice;
    public SessionListener outputListener;
    public String merchantName;
    public String binText;
    public Thread thread;
    public String keyIndex = "1";
    /**
     * Offline posting URL
     */
    public String url;
    public String errorMessage;
    public String url1;
    public boolean isManualPosting = false;
    public String responseCode = "00";
    public ExternalOfflineStore dbAdapter;
    public OfflineDataStore dbHelper1;
    public OfflineStore dbHelper3;
    public String[] allowedcodes;

    public void setMode(String mode) {
        this.keyIndex = mode;
    }


    public void postOfflineData() {

        if (isNetworkConnected()) {
            Logger.logDebug("Manual Posting true posting data");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }

            JSONArray hashArray = getUserOfflineTxns();
            Logger.logDebug("JARRAY From PostData:::::" + hashArray);
            if (hashArray.length() > 0) {
                try {

                    HashMap maps = parseRequestMap(hashArray);
                    Logger.logDebug("HashMap::;" + maps);
                    Logger.logDebug("url::;" + url);
                    Logger.logDebug("Url Contains Base URL"
                            + "::::::::: Base URL:::::::"
                            + NetworkUtils.decryptValue(buildDefaultKey(), "W3HR1dLBPCxPPg4j12gM8unFg6HSRVMuQmBaz5AOVaw=").toString()
                            + "URL:::::::" + url1);
                    new OfflinePostTask(maps, url, authKey, this).execute();
                } catch (Exception exception) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    exception.printStackTrace(pw);
                    Logger.logInfo(sw.toString());
                }
            } else {
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("result", "failure");
                    resultObj.put("message", "No data found");
                } catch (JSONException ex) {
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));
                    Logger.logInfo(sw.toString());
                }

                ((SessionListenerImpl) outputListener).handleSuccess(resultObj, PosApp.TransactionType.OFFLINE_POST);
            }

        } else {
            return;
        }
    }


    /**
     * Appends content to a dated log file on external storage
     *
     * @param content Content to be written
     */
    public void writeLog(String content) {
        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
        String filePath = Environment.getExternalStorageDirectory().toString() + "/PayKitJar/";
        File dir = new File(filePath);
        dir.mkdirs();

        File file = new File(filePath, "PayKitLog_" + sdfDate.format(now) + ".txt");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter pw = new PrintWriter(new FileWriter(file, true));
            pw.append("\n" + now + "\n" + content);

            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Current Reader instance
     *
     * @return Current Reader instance
     */
    public PaymentMode getReader() {
        return reader;
    }

    public JSONArray readSdCardTransactions() {
        ExternalOfflineStore store = this.dbAdapter;
        SdCardSession session = new SdCardSession(store.context, store.databasePath);
        SdCardDatabase dbHelper = session.adapter;
        SQLiteDatabase sqLiteDatabase = session.db;
        JSONArray requestArray = new JSONArray();
        Cursor cursor = ViewUtils.logAndQuery("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                sqLiteDatabase, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + "3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    dbHelper.row = new JSONObject();
                    dbHelper.row.put("id", cursor.getString(0).toString());
                    dbHelper.row.put("username", cursor.getString(1).toString());
                    dbHelper.row.put("url", cursor.getString(2).toString());
                    dbHelper.row.put("requestMessage", cursor.getString(3).toString());
                    dbHelper.row.put("deviceId", cursor.getString(4).toString());
                    dbHelper.row.put("status", cursor.getString(5).toString());
                    dbHelper.row.put("userId", cursor.getString(6).toString());
                    dbHelper.row.put("txnCounter", cursor.getString(7).toString());
                    dbHelper.row.put("amount", cursor.getString(8).toString());
                    dbHelper.row.put("cardNumber", cursor.getString(9).toString());
                    dbHelper.row.put("dateTime", cursor.getString(10).toString());
                    dbHelper.row.put("batchNumber", cursor.getString(11).toString());
                    dbHelper.row.put("billNumber", cursor.getString(12).toString());
                    dbHelper.row.put("transactionType", cursor.getString(13).toString());
                    dbHelper.row.put("cardType", cursor.getString(14).toString());
                    dbHelper.row.put("mid", cursor.getString(15).toString());
                    dbHelper.row.put("tid", cursor.getString(16).toString());
                    dbHelper.row.put("cardCategory", cursor.getString(17).toString());
                    dbHelper.row.put("transactionData", cursor.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            requestArray.put(dbHelper.row);
        }
        ViewUtils.closeAndLog(cursor, "REquest Array::", requestArray);

        return requestArray;
    }

    public void syncOfflineTransactions(boolean post) {

        DeviceHelperStore deviceHelperStore = new DeviceHelperStore(dbHelper1.context);
        InternalDatabase internalDatabase = deviceHelperStore.adapter;
        SQLiteDatabase db1 = deviceHelperStore.db;
        JSONArray jArray = new JSONArray();
        Cursor cursor = ViewUtils.logAndQuery("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                db1, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + "3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    internalDatabase.row = new JSONObject();
                    internalDatabase.row.put("id", cursor.getString(0).toString());
                    internalDatabase.row.put("username", cursor.getString(1).toString());
                    internalDatabase.row.put("url", cursor.getString(2).toString());
                    internalDatabase.row.put("requestMessage", cursor.getString(3).toString());
                    internalDatabase.row.put("deviceId", cursor.getString(4).toString());
                    internalDatabase.row.put("status", cursor.getString(5).toString());
                    internalDatabase.row.put("userId", cursor.getString(6).toString());
                    internalDatabase.row.put("txnCounter", cursor.getString(7).toString());
                    internalDatabase.row.put("amount", cursor.getString(8).toString());
                    internalDatabase.row.put("cardNumber", cursor.getString(9).toString());
                    internalDatabase.row.put("dateTime", cursor.getString(10).toString());
                    internalDatabase.row.put("batchNumber", cursor.getString(11).toString());
                    internalDatabase.row.put("billNumber", cursor.getString(12).toString());
                    internalDatabase.row.put("transactionType", cursor.getString(13).toString());
                    internalDatabase.row.put("cardType", cursor.getString(14).toString());
                    internalDatabase.row.put("mid", cursor.getString(15).toString());
                    internalDatabase.row.put("tid", cursor.getString(16).toString());
                    internalDatabase.row.put("cardCategory", cursor.getString(17).toString());
                    internalDatabase.row.put("transactionData", cursor.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jArray.put(internalDatabase.row);
        }
        cursor.close();

        DatabaseSession databaseSession1 = new DatabaseSession(dbHelper3.context, dbHelper3.getDatabasePath());
        ExternalDatabase externalDatabase = databaseSession1.adapter;
        SQLiteDatabase db3 = databaseSession1.db;
        JSONArray jArray1 = new JSONArray();
        Cursor cursor1 = ViewUtils.logAndQuery("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                db3, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor1, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor1.getCount(); i++) {
            if (cursor1.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor1.getString(0) + "\n1::" + cursor1.getString(1) + "2:::" + cursor1.getString(2)
                            + "3:::" + cursor1.getString(3) + "4:::" + cursor1.getString(4));
                    externalDatabase.row = new JSONObject();
                    externalDatabase.row.put("id", cursor1.getString(0).toString());
                    externalDatabase.row.put("username", cursor1.getString(1).toString());
                    externalDatabase.row.put("url", cursor1.getString(2).toString());
                    externalDatabase.row.put("requestMessage", cursor1.getString(3).toString());
                    externalDatabase.row.put("deviceId", cursor1.getString(4).toString());
                    externalDatabase.row.put("status", cursor1.getString(5).toString());
                    externalDatabase.row.put("userId", cursor1.getString(6).toString());
                    externalDatabase.row.put("txnCounter", cursor1.getString(7).toString());
                    externalDatabase.row.put("amount", cursor1.getString(8).toString());
                    externalDatabase.row.put("cardNumber", cursor1.getString(9).toString());
                    externalDatabase.row.put("dateTime", cursor1.getString(10).toString());
                    externalDatabase.row.put("batchNumber", cursor1.getString(11).toString());
                    externalDatabase.row.put("billNumber", cursor1.getString(12).toString());
                    externalDatabase.row.put("transactionType", cursor1.getString(13).toString());
                    externalDatabase.row.put("cardType", cursor1.getString(14).toString());
                    externalDatabase.row.put("mid", cursor1.getString(15).toString());
                    externalDatabase.row.put("tid", cursor1.getString(16).toString());
                    externalDatabase.row.put("cardCategory", cursor1.getString(17).toString());
                    externalDatabase.row.put("transactionData", cursor1.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jArray1.put(externalDatabase.row);
        }
        cursor1.close();

        Logger.logDebug("REquest Array::" + jArray1);
        // Merge the records of all stores, keyed by transaction counter
        HashMap<String, JSONObject> objectHashMap = new HashMap<String, JSONObject>();
        objectHashMap.clear();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jArray.get(i);
                String transactionCounter = jsonObject.getString("txnCounter");
                Logger.logDebug("\n\nTransaction Counter internal" + transactionCounter);
                objectHashMap.put(transactionCounter, jsonObject);
            } catch (JSONException jsonexception) {
                StringWriter sw = new StringWriter();
                jsonexception.printStackTrace(new PrintWriter(sw));
                Logger.logInfo(sw.toString());
            }
        }
        for (int i = 0; i < jArray1.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jArray1.get(i);
                String transactionCounter = jsonObject.getString("txnCounter");
                Logger.logDebug("Transaction Counter External" + transactionCounter);
                objectHashMap.put(transactionCounter, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isSdCardPresent()) {
            JSONArray jArray3 = readSdCardTransactions();
            for (int i = 0; i < jArray3.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jArray3.get(i);
                    String transactionCounter = jsonObject.getString("txnCounter");
                    Logger.logDebug("Transaction Counter Sd Card" + transactionCounter);
                    objectHashMap.put(transactionCounter, jsonObject);
                } catch (JSONException jsonexception) {
                    StringWriter sw = new StringWriter();
                    jsonexception.printStackTrace(new PrintWriter(sw));
                    Logger.logInfo(sw.toString());
                }
            }
        }

        deviceHelperStore = new DeviceHelperStore(dbHelper1.context);
        SQLiteDatabase sqLiteDatabase = deviceHelperStore.db;
        try {
            Cursor deleteCursor = sqLiteDatabase.rawQuery("DELETE FROM OFFLINEDataTable", null);
            int addNumber = sqLiteDatabase.delete("OFFLINEDataTable", null, null);

            Logger.logDebug("Present Rows After Deleting records from internal database: " + addNumber);
            deleteCursor.close();
        } catch (Exception e) {

            ViewUtils.logException(e, new StringBuilder("Exception Message: "));
        }

        DatabaseSession databaseSession = new DatabaseSession(dbHelper3.context, dbHelper3.getDatabasePath());
        SQLiteDatabase db = databaseSession.db;
        try {
            Cursor deleteCursor = db.rawQuery("DELETE FROM OFFLINEDataTable", null);
            int addNumber = db.delete("OFFLINEDataTable", null, null);

            Logger.logDebug("Present Rows After Deleting records from external database: " + addNumber);
            deleteCursor.close();
        } catch (Exception e) {

            ViewUtils.logException(e, new StringBuilder("Exception Message: "));
        }

        if (isSdCardPresent()) {
            SdCardSession sdCardSession = new SdCardSession(dbAdapter.context, dbAdapter.databasePath);
            SQLiteDatabase db4 = sdCardSession.db;
            try {
                Cursor deleteCursor = db4.rawQuery("DELETE FROM OFFLINEDataTable", null);
                DatabaseUtils.queryNumEntries(db4, "OFFLINEDataTable");
                if (deleteCursor.getCount() > 0) {
                    int addNumber = db4.delete("OFFLINEDataTable", null, null);
                    Logger.logDebug("Present Rows After Deleting records from Sd Card database: " + addNumber);
                }
                deleteCursor.close();
            } catch (Exception e) {

                ViewUtils.logException(e, new StringBuilder("Exception Message: "));
            }
        }
        // Write the merged records back into every store
        for (Map.Entry<String, JSONObject> entry : objectHashMap.entrySet()) {
            System.out.println("Key: " + entry.getKey() + " & Value: " + entry.getValue());
            JSONObject jsonObject = entry.getValue();
            String username = "";
            String url = "";
            String requestMessage = "";
            String deviceId = "";
            String status = "";
            String userId = "";
            String txnCounter = "";
            String amount = "";
            String cardNumber = "";
            String dateTime = "";
            String batchNumber = "";
            String bill = "";
            String transactionType = "";
            String cardType = "";
            String mid = "";
            String tid = "";
            String cardCategory = "";
            String transactionData = "";
            try {
                username = jsonObject.getString("username");
                url = jsonObject.getString("url");
                deviceId = jsonObject.getString("deviceId");
                userId = jsonObject.getString("userId");
                txnCounter = jsonObject.getString("txnCounter");
                requestMessage = jsonObject.getString("requestMessage");
                status = jsonObject.getString("status");
                amount = jsonObject.getString("amount");
                bill = jsonObject.getString("billNumber");
                transactionType = jsonObject.getString("transactionType");
                cardNumber = jsonObject.getString("cardNumber");
                batchNumber = jsonObject.getString("batchNumber");
                dateTime = jsonObject.getString("dateTime");
                cardType = jsonObject.getString("cardType");
                mid = jsonObject.getString("mid");
                tid = jsonObject.getString("tid");
                cardCategory = jsonObject.getString("cardCategory");
                transactionData = jsonObject.getString("transactionData");

            } catch (JSONException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger.logInfo(sw.toString());
            }
            dbHelper3.insertTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);

            dbHelper1.insertTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);
            if (isSdCardPresent()) {
                dbAdapter.insertTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);
            }
            Logger.logDebug("\n\n Database size:::" + dbHelper1.getSize());
            Logger.logDebug("\n\n External Database size:::" + dbHelper3.getSize());
            Logger.logDebug("\n\n SD Card Database size:::" + dbAdapter.getSize());

        }

        objectHashMap.clear();
        if (post) {
            postOfflineData();
        }
    }


    public String getBatchNumber2() {

        String batchId = prefs.getString("batchNumber", "");
        return batchId;
    }


    /**
     * Result After Completion of the Transaction
     *
     * @param cardType
     */
    public void sendTransactionResult(String cardType) {
        PosApp.TransactionType tType = PosApp.TransactionType.PWCB;
        PosApp.TransactionType tType2 = PosApp.TransactionType.CBWP;
        PosApp.TransactionType type = PosApp.TransactionType.SALE;
        Map<String, String> jsonMap = getTransactionMap();
        JSONObject resultObj = new JSONObject();
        for (String s : jsonMap.keySet()) {
            try {
                resultObj.put(s, jsonMap.get(s));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        try {
            resultObj.put("result", "Success");
            resultObj.put("message", "NA");
            resultObj.put("typeTransaction", "sale");
            resultObj.put("tcResult", "1");
            if ("MSR".equals(cardType) && connected) {
                resultObj.put("isSignatureRequired", false);
                if ("PWCB".equalsIgnoreCase(this.txnType)) {
                    resultObj = bluetoothConn.payload.put("isSignatureRequired", false);
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, tType);
                } else if ("CBWP".equalsIgnoreCase(this.txnType)) {
                    resultObj = bluetoothConn.payload.put("isSignatureRequired", false);
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, tType2);
                } else {
                    resultObj = bluetoothConn.payload.put("isSignatureRequired", false);
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, type);
                }
            } else {
                resultObj.put("isSignatureRequired", true);
                saveJsonData(resultObj);
                if ("PWCB".equalsIgnoreCase(this.txnType)) {
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, tType);
                } else if ("CBWP".equalsIgnoreCase(this.txnType)) {
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, tType2);
                } else {
                    ((SessionListenerImpl) outputListener).handleSuccess(resultObj, type);
                }
            }
        } catch (Exception ex) {
            new ErrorReporter(ex, " show signature", PosApplication.this);
        }
    }

}
