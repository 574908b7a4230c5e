package app.payment;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTransactionManager extends Application {

    public static OfflineTransactionManager app;
    public static int[] statusOrdinals;
    public String sid;
    public String url;
    public String requestMessage;
    public String txnCounter;
    public String deviceId;
    public String status;
    public String userId;
    public String lastErrorMessage;
    public ArrayList<String> binList;
    public boolean isProcessing;
    public MiuraHandler miuraHandler;
    public TransactionResult lastResult;
    public String errorCode;
    public JSONObject resultData;
    public EmvHandler emvHandler;
    public String merchantId;
    public Thread readerThread;
    public String deviceType;
    public String batchNo;
    public boolean isInitialized = false;
    public String responseMessage = "NA";
    public String connectionType = "NA";
    public String responseCode = "00";
    public String transactionId = "";
    public String authCode = "";
    public String transactionType = "1";
    public boolean transactionComplete = false;
    public byte[] plainKeyData = null;
    public String authResponseCode = "NA";
    public String serialNumber;
    public String[] fieldValues;
    public String lastCardNumber;
    public SecretKey secretKey;
    public String binVersion;
    public SharedPreferences mSharedPreferences;
    public TelephonyManager manager;
    public OfflineDataStore mOfflinePaymentController;
    public LocalDataStore localDataStore;
    public SdCardDataStore sdCardDataStore;
    public UpdateTcStore dbOfflineKey;


    public void appendBinsLog(String text) {
        if (!Boolean.valueOf(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            return;
        }

        Date currentdatetime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");


        String appPath = Environment.getExternalStorageDirectory().toString() + "/.PaydeskOffline/";
        File dir = new File(appPath);
        dir.mkdirs();
        File logFile = new File(appPath, "BinsData" + ".txt");


        try {
            // the file is recreated on every call; true sets the append flag
            if (!logFile.exists()) {
                logFile.createNewFile();
            } else {
                logFile.delete();
                logFile.createNewFile();
            }

            PrintWriter buf = new PrintWriter(new FileWriter(logFile, true));
            buf.flush();
            buf.append("\n" + currentdatetime + "\n" + text);

            buf.close();
        } catch (IOException e) {
            setResultData("Initialization", false, "NA", "Initialization Error", "NA", "NA", null);
            e.printStackTrace();
        }

    }


    public String getSavedUserName() {
        return mSharedPreferences.getString("name", "");
    }

    public HashMap getRequestJsonFromJsonObject(JSONArray jsonarray) {
        HashMap hmapTemp = new HashMap();

        Logger.logDebug("JSON ARRAY HASHMAP" + jsonarray);
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                if (jsonobject1 != null) {
                    Logger.logDebug("JSON OBJECT " + jsonobject1);

                    sid = jsonobject1.getString("id");
                    Logger.logDebug("JSON OBJECT SID " + sid);

                    deviceId = jsonobject1.getString("deviceId");
                    Logger.logDebug("JSON OBJECT Device ID" + deviceId);

                    status = jsonobject1.getString("status");
                    Logger.logDebug("JSON OBJECT Status " + status);

                    requestMessage = jsonobject1.getString("requestMessage");
                    Logger.logDebug("JSON OBJECT REquest Message " + requestMessage);
                    url = jsonobject1.getString("url");
                    Logger.logDebug("JSON OBJECT URL " + url);
                    userId = jsonobject1.getString("userId");
                    Logger.logDebug("JSON OBJECT userId " + userId);
                    txnCounter = jsonobject1.getString("txnCounter");
                    Logger.logDebug("JSON OBJECT txnCounter " + txnCounter);
                    // drops the first 16 characters and the last character of the stored message
                    requestMessage = requestMessage.substring(16, requestMessage.length() - 1);
                    Logger.logDebug("url::;" + url);


                    Logger.logDebug(">>>>>>>>SID::::::::" + sid);
                    int n = Integer.parseInt(sid);
                    hmapTemp.put("requestMessage", encryptRequest2(requestMessage));
                    hmapTemp.put("deviceId", getOfflineDeviceId());
                    hmapTemp.put("userId", encryptRequest2(userId));
                    hmapTemp.put("uniqueRefId", encryptRequest2("PAYDESK" + txnCounter));
                    Logger.logDebug("HMAPTEMP REquest msg in getRequest::::" + hmapTemp);

                }
            } catch (JSONException jsonException) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                jsonException.printStackTrace(printWriter);
                Logger.logInfo(stringWriter.toString());
            }

        }
        return hmapTemp;

    }

    public String getManufacturerName() {
        return Build.MANUFACTURER;
    }

    public boolean isOfflineKeyAvailable() {
        OfflineDataStore controller = this.mOfflinePaymentController;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        SQLiteDatabase database = store.database;
        boolean available = false;
        try {
            Cursor cursor = database.rawQuery("SELECT keyDataValue FROM OfflineKEYTable WHERE keyDataType = 'offlineKey';",
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                available = true;
            }
            cursor.close();
        } catch (Exception e) {
            c.a.a.a.a_2.X(e, new StringBuilder(" isOfflineKeyAvailable Exception Message: "));
        }
        return available;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void insertBinVersion(String version) {
        c.a.a.a.a_2.Z("Insert Bin Version :::::::::::", version);
        OfflineDataStore controller = this.mOfflinePaymentController;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        store.helper.saveKey(store.database, "OfflineBinVersion", version);
    }

    public void fetchOfflineHistory() {
        try {
            if (getOfflineTransactions().length() > 0) {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("result", "success");
                jsonobject.put("username", getSavedUserName());
                jsonobject.put("offlineHistory", getOfflineTransactions());
                setResultData("Offline History", true, "NA", "", "", "", jsonobject);
            } else if (isSdCardPresent()) {
                if (mOfflinePaymentController.getPendingTransactions(getSavedUserName()).length() <= 0
                        && localDataStore.getPendingTransactions(getSavedUserName()).length() <= 0) {
                    // nothing pending locally: read the offline transactions stored on the SD card
                    SdCardDataStore sdCardStore = this.sdCardDataStore;
                    String name = getSavedUserName();
                    SdCardDatabaseSession session = new SdCardDatabaseSession(sdCardStore.context, sdCardStore.dbPath);
                    SdCardDbHelper helper = session.helper;
                    SQLiteDatabase database = session.database;
                    Logger.logDebug("LoggendIn User::::::::" + name);
                    JSONArray sdcardarray = new JSONArray();
                    String query = "SELECT * FROM OFFLINEDataTable WHERE username = ? ORDER BY txnCounter ASC;";
                    Cursor cursor = c.a.a.a.a_2.e0("Select Query ", query, database, query, new String[]{name});
                    c.a.a.a.a_2.R(cursor, new StringBuilder("Cursur Count"));
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.moveToNext()) {
                            try {
                                Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::"
                                        + cursor.getString(2) + "3:::" + cursor.getString(3) + "4:::"
                                        + cursor.getString(4));
                                (helper.transactionJson = new JSONObject()).put("UniqueRefId", cursor.getString(7).toString());
                                helper.transactionJson.put("amount", cursor.getString(8).toString());
                                helper.transactionJson.put("cardNumber", cursor.getString(9).toString());
                                helper.transactionJson.put("dateTime", cursor.getString(10).toString());
                                helper.transactionJson.put("batchNumber", cursor.getString(11).toString());
                                helper.transactionJson.put("billNumber", cursor.getString(12).toString());
                                helper.transactionJson.put("transactionType", cursor.getString(13).toString());
                                helper.transactionJson.put("cardType", cursor.getString(14).toString());
                                helper.transactionJson.put("mid", cursor.getString(15).toString());
                                helper.transactionJson.put("tid", cursor.getString(16).toString());
                                helper.transactionJson.put("cardCategory", cursor.getString(17).toString());
                                helper.transactionJson.put("transactionData", cursor.getString(18).toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                        sdcardarray.put(helper.transactionJson);
                    }
                    cursor.close();
                    Logger.logDebug("REquest Array::" + sdcardarray);
                    if (sdcardarray.length() <= 0) {
                        JSONObject jsonobject = new JSONObject();
                        jsonobject.put("result", "success");
                        jsonobject.put("username", getSavedUserName());
                        jsonobject.put("offlineHistory", "No offline transactions present");
                        Logger.logDebug("OFFLINE HISTORY OBJECT+++" + jsonobject);
                        setResultData("Offline History", true, "NA", "", "", "", jsonobject);
                        return;
                    }
                }
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("result", "success");
                jsonobject.put("username", getSavedUserName());
                jsonobject.put("offlineHistory", getOfflineTransactions());
                setResultData("Offline History", true, "NA", "", "", "", jsonobject);
            } else if (mOfflinePaymentController.getPendingTransactions(getSavedUserName()).length() <= 0
                    && localDataStore.getPendingTransactions(getSavedUserName()).length() <= 0) {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("result", "success");
                jsonobject.put("username", getSavedUserName());
                jsonobject.put("offlineHistory", "No offline transactions present");
                Logger.logDebug("OFFLINE HISTORY OBJECT+++" + jsonobject);
                setResultData("Offline History", true, "NA", "", "", "", jsonobject);
            } else {
                getOfflineTransactions();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getEncryptedKeyData() {
        byte[] keyData = plainKeyData;
        String encrypted;
        if (keyData == null) {
            encrypted = "";
        } else {
            SecretKey key = secretKey;
            try {
                Cipher cipher = Cipher.getInstance(c.f.a.c.e.s.e_2.O(buildDefaultKey(), "Nq4jwm6N6+Ek67tlO6GOey4zrGmDDhBS"));
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = ByteEncoder.encode(cipher.doFinal(keyData), false);
            } catch (Exception e) {
                e.printStackTrace();
                encrypted = null;
            }
        }
        return encrypted;
    }

    public String getDeviceId() {
        return manager.getDeviceId();
    }

    public void updateOfflineStatus() {
        OfflineDataStore controller = this.mOfflinePaymentController;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        SQLiteDatabase keyDatabase = store.database;
        Logger.logDebug("OFfline Status Updated");
        keyDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        LocalDataStore localStore = this.localDataStore;
        DatabaseSession session = new DatabaseSession(localStore.context, localStore.getDbPath());
        SQLiteDatabase localDatabase = session.database;
        Logger.logDebug("OFfline Status Updated");
        localDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        if (isSdCardPresent()) {
            SdCardDataStore sdCardStore = this.sdCardDataStore;
            SdCardDatabaseSession sdCardSession = new SdCardDatabaseSession(sdCardStore.context, sdCardStore.dbPath);
            SQLiteDatabase sdCardDatabase = sdCardSession.database;
            Logger.logDebug("OFfline Status Updated");
            sdCardDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void saveDeviceId(String deviceId) {
        OfflineDataStore controller = this.mOfflinePaymentController;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        store.helper.saveKey(store.database, "OfflineDeviceId", deviceId);
    }

    public String getSavedUsername() {
        Logger.logDebug("SAVED USERNAME" + mSharedPreferences.getString("username", ""));
        return mSharedPreferences.getString("username", "");
    }

    public String getBatchNo() {
        return batchNo;
    }

    public boolean isTransactionComplete() {
        return transactionComplete;
    }

    public String getDecryptedPublicKey() {
        OfflineDataStore controller = this.mOfflinePaymentController;
        String storeKey = controller.getStoreKey();
        UpdateTcStore store = new UpdateTcStore(controller.context);
        return c.f.a.c.e.s.e_2.O(storeKey, store.helper.getKey(store.database, "public"));
    }

    public String getSavedPassword() {
        Logger.logDebug("SAVED PASSWORD");
        return mSharedPreferences.getString("password", "");
    }

    public void setOnline(boolean online) {
        mSharedPreferences.edit().putBoolean("isOnline", online).apply();
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAppKey() {
        return mOfflinePaymentController.getEncryptedExponent();
    }

    public JSONArray getUserOfflineTxns() {
        OfflineDataStore controller = this.mOfflinePaymentController;
        String name = getSavedUserName();
        UpdateTcStore store = new UpdateTcStore(controller.context);
        OfflineKeyHelper helper = store.helper;
        SQLiteDatabase database = store.database;
        Logger.logDebug("LoggendIn User::::::::" + name);
        JSONArray array = new JSONArray();
        String query = c.a.a.a.a_2.w(new StringBuilder("SELECT * FROM OFFLINEDataTable WHERE username = ?")
                .append(" AND ").append("status").append(" = 'OFFLINE' ORDER BY "), "txnCounter", " ASC;");
        Cursor cursor = c.a.a.a.a_2.e0("Select Query SD Card Database", query, database, query, new String[]{name});
        Logger.logDebug("Cursur Count" + cursor.getCount());
        if (cursor.getCount() > 0) {
            // walks from the last row back to the first; only the first row's object ends up in the array
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    (helper.transactionJson = new JSONObject()).put("id", cursor.getString(0).toString());
                    helper.transactionJson.put("username", cursor.getString(1).toString());
                    helper.transactionJson.put("url", cursor.getString(2).toString());
                    helper.transactionJson.put("requestMessage", cursor.getString(3).toString());
                    helper.transactionJson.put("deviceId", cursor.getString(4).toString());
                    helper.transactionJson.put("status", cursor.getString(5).toString());
                    helper.transactionJson.put("userId", cursor.getString(6).toString());
                    helper.transactionJson.put("txnCounter", cursor.getString(7).toString());
                    helper.transactionJson.put("amount", cursor.getString(8).toString());
                    helper.transactionJson.put("cardNumber", cursor.getString(9).toString());
                    helper.transactionJson.put("dateTime", cursor.getString(10).toString());
                    helper.transactionJson.put("batchNumber", cursor.getString(11).toString());
                    helper.transactionJson.put("billNumber", cursor.getString(12).toString());
                    helper.transactionJson.put("transactionType", cursor.getString(13).toString());
                    helper.transactionJson.put("cardType", cursor.getString(14).toString());
                    helper.transactionJson.put("mid", cursor.getString(15).toString());
                    helper.transactionJson.put("tid", cursor.getString(16).toString());
                    helper.transactionJson.put("cardCategory", cursor.getString(17).toString());
                    helper.transactionJson.put("transactionData", cursor.getString(17).toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                cursor.moveToPrevious();
            }
            JSONObject lastTxn = helper.transactionJson;
            if (lastTxn != null) {
                array.put(lastTxn);
            }
        }
        cursor.close();
        return array;
    }

    public final boolean parseEmvResponse(TransactionResult result) {
        JSONObject data = result.data;
        if (data != null) {
            responseMessage = getJsonString(data, "message");
        }
        transactionId = getJsonString(data, "transactionId");
        if (data != null) {
            try {
                if (data.has("emvData")) {
                    JSONObject emvData = data.getJSONObject("emvData");
                    if (data.getJSONObject("emvData").length() > 0) {
                        // tag 8A: authorisation response code
                        authResponseCode = emvData.get("8A").toString();
                        return true;
                    }
                }
            } catch (Exception e) {
                new ErrorReporter(e, " is evm response", this);
            }
        }
        return false;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String decryptSessionId() {
        Logger.logDebug("----------------");
        return c.f.a.c.e.s.e_2.O(buildDefaultKey(), mSharedPreferences.getString("sessionID", "SdnU+YYKyVjJjLNUwAn8Ibcv2H32vOk7"));
    }

    public JSONArray getCardBins() throws JSONException {
        // built-in card BIN ranges
        String binData = "[[\"3400000000\",\"3499999999\",\"00\",\"0\",\"1\",\"414d4558202020202020\",\"0\"],[\"3560000000\",\"3569999999\",\"00\",\"0\",\"1\",\"4a434220202020202020\",\"0\"],[\"3528000000\",\"3588909999\",\"00\",\"0\",\"1\",\"4a434220202020202020\",\"0\"],[\"3600000000\",\"3699899999\",\"00\",\"0\",\"1\",\"44494e45525320202020\",\"0\"],[\"3700000000\",\"3799999999\",\"00\",\"0\",\"1\",\"414d4558202020202020\",\"0\"],[\"4000000000\",\"4999999999\",\"00\",\"0\",\"1\",\"56495341202020202020\",\"0\"],[\"5010730000\",\"5029429999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5044330000\",\"5049939999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5081250000\",\"5081599999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5082270000\",\"5089999999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"5100000000\",\"5599999999\",\"00\",\"0\",\"1\",\"4d415354455243415244\",\"0\"],[\"5745300000\",\"5756789999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5891640000\",\"5899699999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6011000000\",\"6011999999\",\"00\",\"0\",\"1\",\"444953434f5645522020\",\"0\"],[\"6002060000\",\"6038459999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6069850000\",\"6083569999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6220180000\",\"6220189999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6361120000\",\"6392079999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6521500000\",\"6524009999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6440000000\",\"6599999999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6700000000\",\"6799999999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"8172000000\",\"8272000000\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"1000000000\",\"9999999999\",\"00\",\"0\",\"1\",\"55504920202020202020\",\"0\"]]";

        Logger.logDebug("cards bins::::" + binData);
        JSONArray binArray = new JSONArray(binData);
        Logger.logDebug("cards bins JSON ARRAY::::" + binArray);

        return binArray;
    }

    public final boolean handleEmvData(TransactionResult result) {
        JSONObject data = result.data;
        transactionId = getJsonString(data, "transactionId");
        Logger.logDebug("INside getDataMapString---------------------" + data);
        if (data != null && data.has("emvData")) {
            new JSONObject();
            try {
                JSONObject emvData = data.getJSONObject("emvData");
                if (!"PAX".equals(deviceType)) {
                    if (connectionType != null && connectionType.toLowerCase().equalsIgnoreCase("usb") || "QPOS".equalsIgnoreCase(deviceType)
                            || "MPOS".equalsIgnoreCase(deviceType)) {
                        Logger.logDebug("------" + emvData);
                        responseMessage = result.message;
                        if (getTransactionDetails().get("transactionMode").equals("7")) {
                            return false;
                        }
                        emvHandler.processEmvData(emvData);
                    } else if ("MIURA".equals(deviceType)) {
                        authResponseCode = emvData.get("8A").toString();
                        HashMap<String, String> tags = new LinkedHashMap<>();
                        Iterator<String> iterator = emvData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            tags.put(key, emvData.getString(key));
                        }
                        miuraHandler.processEmvTags(tags);
                        return true;
                    }
                }
                return true;
            } catch (Exception e) {
                new ErrorReporter(e, " getDataMapString", this);
                return false;
            }
        }
        return false;
    }

    public void saveTid(String tid) {
        mSharedPreferences.edit().putString("tid", tid).apply();
    }

}
