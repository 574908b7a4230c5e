package app.payment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTransactionManager extends Application {
    public FrameLayout frameLayout;
    public String[] fieldValues;
    public String cardRef;
    public String bankKey;
    public String lastAmount;
    public SessionListener sessionListener;
    public String errorText;
    public HashMap<String, String> extraParams;
    public String binText;
    public String deviceId;
    public ArrayList<String> allowedTxnTypes;
    public TransactionMessage connection;
    public JSONObject responseJson;
    public CardTradeHandler deviceState;
    public String label;
    public boolean onlineMode;
    public PaymentMode outputListener;
    public boolean debitOnlySale;
    public PosApp.TransactionType postType;
    public Thread workerThread;
    public String authKey;
    public String username;
    public boolean initialized = false;
    public boolean busy = false;
    public String transactionType = "SALE";
    public boolean manualPosting = false;
    public String amount2 = "00";
    public String transactionId = "";
    public String keyIndex = "1";
    public boolean authorized = false;
    public Map<String, String> transactionMap = new HashMap<>();
    public byte[] cipherData = null;
    public String responseStatus = "NA";
    public String offlineBins;
    public String[] allowedCodes;
    public String authCode;
    public String batchNumber;
    public String defaultPin;
    public Context appContext;
    public SharedPreferences prefs;
    public TelephonyManager telephonyManager;
    public PosApp qposHelper;
    public OfflineDataStore bluetoothHelper;
    public OfflineStore cacheProvider;
    public ExternalOfflineStore backupWriter;

    public void markOfflineFailed(String transId) {
        OfflineDbSession offlineSession = new OfflineDbSession(bluetoothHelper.context);
        SQLiteDatabase offlineDb = offlineSession.database;
        Logger.logDebug("Offline Failed Updated");
        offlineDb.execSQL("UPDATE OFFLINEDataTable SET status = 'OFFLINE_FAILED' WHERE txnCounter = ?",
                new Object[]{transId});

        CacheDbSession cacheSession = new CacheDbSession(cacheProvider.context, cacheProvider.getDbName());
        SQLiteDatabase cacheDb = cacheSession.database;
        Logger.logDebug("Offline Failed Updated");
        cacheDb.execSQL("UPDATE OFFLINEDataTable SET status = 'OFFLINE_FAILED' WHERE txnCounter = ?",
                new Object[]{transId});
        if (isSdCardPresent()) {
            ExternalDbSession externalSession = new ExternalDbSession(backupWriter.context, backupWriter.storagePath);
            SQLiteDatabase externalDb = externalSession.database;
            Logger.logDebug("Offline Failed Updated");
            externalDb.execSQL("UPDATE OFFLINEDataTable SET status = 'OFFLINE_FAILED' WHERE txnCounter = ?",
                    new Object[]{transId});
        }
    }

    public String getSessionKey() {
        return authKey;
    }



    public String getOfflineDeviceId() {
        if (bluetoothHelper.getDeviceId()!=null && !bluetoothHelper.getDeviceId().equals("")){

            return bluetoothHelper.getDeviceId();
        } else {
            Logger.logDebug("Using Offline Device Id");
            return bluetoothHelper.getOfflineDeviceId();

        }
    }




    public String getMerchantCode() {
        return batchNumber;
    }



    public Map<String, String> getTransactionMap() {
        Logger.logDebug("GET TRANSACTION" + transactionMap);
        return transactionMap;
    }


    public String getFieldValue(String key) {
        int listSize = fieldValues.length;
        int index = Integer.parseInt(key.substring(2));
        try {
            if (index <= listSize) {
                return fieldValues[index - 1];
            }
            setResultData("onRequestQposDisconnected", false, "MD34", getFieldValue("MD34"), "", "", null);
        } catch (Exception ex) {
            new ErrorReporter(ex, " get hashmap", this);
        }
        return "";
    }

    public final void handleResponse(TransactionMessage response) throws JSONException {
        PosApp.TransactionType offlineKeyType = PosApp.TransactionType.FETCH_OFFLINE_KEY;
        PosApp.TransactionType saleType = PosApp.TransactionType.SALE;
        busy = true;
        PosApp.TransactionType postType = qposHelper.type;
        Logger.logInfo("postType--" + postType);
        response.data.remove("DES3Key");
        Logger.logInfo("\nresponseType--" + response + "\n@@@@@@@@@@@@" + response.data);
        connection = response;
        // The post type is mapped to its case through the generated switch table.
        switch (getActionOrdinals()[postType.ordinal()]) {

            case 2:
                if (label != null && !"".equals(getPin().trim())) {
                    bluetoothHelper.storePinSha1(getPin());
                    cacheProvider.savePinSha1(getPin());
                    if (isSdCardPresent()) {
                        backupWriter.savePinSha1(getPin());
                    }

                }
                saveAcquirerConfig(response);
                JSONObject json = response.data;
                prefs.edit().putString("userID", getJsonString(response.data, "userId")).apply();
                prefs.edit().putString("sessionID", c.f.a.c.e.s.e_2.J(buildDefaultKey(), getJsonString(response.data, "sessionId"))).apply();
                prefs.edit().putString("username", username).apply();
                prefs.edit().putString("password", getPin()).apply();
                clearReferenceNo();
                setOfflineFlag(getJsonString(response.getData(), "debitOnlySale").equals("1"));

                Date date = new Date();
                int hour = date.getHours();
                int minutes = date.getMinutes();
                int seconds = date.getSeconds();
                String strOffllineCount = String.valueOf(hour);
                saveLoginTime();
                String txnTypes = "14|22|1|13|15|5|7|4|21|16|8|2|3|6|9|18|19";


                try {
                    String data = response.getData().getString("allowedTxnType");
                    if (data != null && !data.equals("")) {
                        txnTypes = data;
                    } else {
                        Logger.logInfo("when txn type equal null:::::::" + txnTypes);
                    }
                    String[] arrayList = txnTypes.split("\\|");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bluetoothHelper.getKeyCount() > cacheProvider.getKeysTableCount()) {
                    cacheProvider.saveDes(bluetoothHelper.getDesKey());
                    cacheProvider.generateRandomTemp();
                    cacheProvider.saveOfflineKey(bluetoothHelper.getOfflineKey());
                    cacheProvider.storeKeyPair();
                }

                if (isSdCardPresent()) {
                    if (bluetoothHelper.getKeyCount() > backupWriter.getKeysTableCount()) {
                        backupWriter.saveDes(bluetoothHelper.getDesKey());
                        backupWriter.generateRandomTemp();
                        backupWriter.saveOfflineKey(bluetoothHelper.getOfflineKey());
                        backupWriter.storeKeyPair();
                    }

                }


                if (json.has("isOffline")) {
                    if (getJsonString(json, "isOffline").equals("1")) {
                        setOffline(true);
                        setOnline(false);
                        postTransaction(offlineKeyType);
                        return;
                    } else if (getJsonString(json, "isOffline").equals("2")) {
                        setOffline(true);
                        setOnline(true);
                        postTransaction(offlineKeyType);
                    } else {
                        setOnline(true);
                        setOffline(false);
                        ((SessionHandler) sessionListener).handleSuccess(response.getData(), postType);
                    }


                    if (json.has("offlineBINversion")) {
                        if (!getJsonString(json, "offlineBINversion").equals("NA")) {
                            if (getBinVersion() == Integer.parseInt(json.getString("offlineBINversion"))) {
                                if (binFileExists()) {
                                    Logger.logDebug("Jar Bin Version::::::" + getBinVersion());
                                    Logger.logDebug("Service Bin Version::::::" + json.getString("offlineBINversion"));
                                    setMode("2");
                                    insertBinVersion(json.getString("offlineBINversion"));
                                } else {
                                    setMode("1");
                                    insertBinVersion(json.getString("offlineBINversion"));
                                }

                            } else {
                                setMode("1");
                                insertBinVersion(json.getString("offlineBINversion"));
                            }

                        } else {
                            setMode("1");
                            insertBinVersion(json.getString("offlineBINversion"));
                        }
                    }




                } else {
                    if ("OFFLINE_HISTORY".equalsIgnoreCase(String.valueOf(getCurrentTransaction()))) {
                        fetchOfflineHistory();
                    } else if ("OFFLINE_POST".equalsIgnoreCase(String.valueOf(getCurrentTransaction()))) {
                        try {
                            comparePostedData(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((SessionHandler) sessionListener).handleSuccess(response.getData(), postType);

                    }

                }

                break;

            case 9:
            case 8:
                onlineMode = false;
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);
                break;

            case 29:
                ((SessionHandler) sessionListener).handleSuccess(response.data.put("message", "Logon Successful."), postType);
                break;
            case 32:
                ((SessionHandler) sessionListener).handleSuccess(response.data.put("message", "TMK Downloaded."), postType);
                break;
            case 25:
            case 24:
            case 37:
            case 12:
            case 39:
            case 15:
                transactionId = getJsonString(response.data, "transactionId");
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);
                break;
            case 19:
                transactionId = getJsonString(response.data, "transactionID");
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);
                break;
            case 6:
                clearKeyBytes();
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);

                break;
            case 52:
                saveAcquirerConfig(response);
                JSONObject jsonObject = response.data;
                saveAcquirerConfig(response);
                prefs.edit().putString("userID", getJsonString(response.data, "userId")).apply();
                prefs.edit().putString("sessionID", c.f.a.c.e.s.e_2.J(buildDefaultKey(), getJsonString(response.data, "sessionId"))).apply();
                debitOnlySale = getJsonString(response.data, "debitOnlySale").equals("1");

                if (bluetoothHelper.getKeyCount() > cacheProvider.getKeysTableCount()) {
                    cacheProvider.saveDes(bluetoothHelper.getDesKey());
                    cacheProvider.generateRandomTemp();
                    cacheProvider.storeKeyPair();

                }


                if (isSdCardPresent()) {
                    if (bluetoothHelper.getKeyCount() > backupWriter.getKeysTableCount()) {
                        backupWriter.saveDes(bluetoothHelper.getDesKey());
                        backupWriter.generateRandomTemp();
                        backupWriter.storeKeyPair();

                    }

                }


                if (jsonObject.has("isOffline")) {


                    String event = getJsonString(jsonObject, "isOffline");
                    if (event.equals("1") || event.equals("2")) {
                        if (event.equals("1")) {
                            setOffline(true);
                            setOnline(false);
                        } else if (event.equals("2")) {
                            setOffline(true);
                            setOnline(true);
                        } else {
                            setOffline(false);
                            setOnline(true);
                        }

                        if (jsonObject.has("offlineBINversion")) {
                            if (!getJsonString(jsonObject, "offlineBINversion").equals("NA")) {
                                if (getBinVersion() == Integer.parseInt(jsonObject.getString("offlineBINversion"))) {
                                    if (binFileExists()) {
                                        Logger.logDebug("Jar Bin Version::::::" + getBinVersion());
                                        Logger.logDebug("Service Bin Version::::::" + jsonObject.getString("offlineBINversion"));
                                        setMode("2");
                                        insertBinVersion(jsonObject.getString("offlineBINversion"));
                                    } else {
                                        setMode("1");
                                        insertBinVersion(jsonObject.getString("offlineBINversion"));
                                    }

                                } else {
                                    setMode("1");
                                    insertBinVersion(jsonObject.getString("offlineBINversion"));
                                }

                            } else {
                                setMode("1");
                                insertBinVersion(jsonObject.getString("offlineBINversion"));
                            }

                        }

                        postTransaction(PosApp.TransactionType.INITIALIZATION_FETCH_OFFLINE_KEY);
                    } else {
                        setOnline(true);
                        bluetoothHelper.storeOfflineKey("");
                        cacheProvider.storeOfflineKey("");
                        backupWriter.storeOfflineKey("");
                        setResultData("IsOffline 0", true, "MD63", getFieldValue("MD63"), "NA", "NA", null);
                    }
                } else {
                    bluetoothHelper.storeOfflineKey("");
                    cacheProvider.storeOfflineKey("");
                    backupWriter.storeOfflineKey("");
                    setOnline(true);
                    prefs.edit().putString("userID", getJsonString(response.getData(), "userId")).apply();
                    prefs.edit().putString("sessionID", c.f.a.c.e.s.e_2.J(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                    prefs.edit().putString("username", getSerialNumber()).apply();
                    prefs.edit().putString("name", getSerialNumber()).apply();
                    Logger.logDebug("PIN::::: ****");
                    prefs.edit().putString("password", getPin()).apply();
                    setResultData("IsOffline 0", true, "MD63", getFieldValue("MD63"), "NA", "NA", null);

                }


                break;
            case 44:
                try {
                    handleQrCode(response.data.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 57:
                postTransaction(PosApp.TransactionType.KEY_SYNC_OFFLINE);
                break;

            case 56:
                bluetoothHelper.storeOfflineTempKey();
                JSONObject jsonOffline = response.data;

                Logger.logDebug("OFFLINE KEY FETCHED++++++++++++++++++++");
                Logger.logInfo("OFFLINE DATA FETCHED++++++++++++++++++++");
                bluetoothHelper.storeOfflineKey(jsonOffline.getString("offlineKey"));
                cacheProvider.storeOfflineKey(jsonOffline.getString("offlineKey"));
                if (isSdCardPresent()) {
                    backupWriter.storeOfflineKey(jsonOffline.getString("offlineKey"));
                }

                setOffline(true);
                saveTid(jsonOffline.getString("terminalId"));
                setMid(jsonOffline.getString("merchantcode"));
                setMerchantName(jsonOffline.getString("batchNumber"));


                if (getPin() != null && !"".equals(getPin().trim())) {
                    bluetoothHelper.storePinSha1(getPin());
                    cacheProvider.savePinSha1(getPin());
                    if (isSdCardPresent()) {
                        backupWriter.savePinSha1(getPin());
                    }

                }


                prefs.edit().putString("userID", getJsonString(response.getData(), "userId")).apply();
                prefs.edit().putString("sessionID", c.f.a.c.e.s.e_2.J(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                prefs.edit().putString("username", getSerialNumber()).apply();
                prefs.edit().putString("name", getSerialNumber()).apply();
                Logger.logDebug("PIN::::: ****");
                prefs.edit().putString("password", getSavedPassword()).apply();
                saveLoginTime();
                clearReferenceNo();
                if (isOnline()) {
                    postOfflineData();
                } else {
                    Intent serviceIntent = new Intent(getContext(), OfflineService.class);
                    getContext().startService(serviceIntent);
                }
                break;

            case 54:
                Logger.logInfo("Initialization handshake response success");
                postTransaction(PosApp.TransactionType.OFFLINE_SIGN_IN);
                break;

            case 55:
                Logger.logInfo("Handling Key Sync Response in response handler");
                postTransaction(PosApp.TransactionType.KEY_SYN_SIGN_IN);
                break;

            case 53:
                try {
                    bluetoothHelper.storeOfflineTempKey();
                    JSONObject jObj = response.getData();

                    Logger.logDebug("OFFLINE KEY FETCHED++++++++++++++++++++");
                    Logger.logInfo("OFFLINE DATA FETCHED++++++++++++++++++++");
                    bluetoothHelper.storeOfflineKey(jObj.getString("offlineKey"));
                    cacheProvider.storeOfflineKey(jObj.getString("offlineKey"));
                    if (isSdCardPresent()) {
                        backupWriter.storeOfflineKey(jObj.getString("offlineKey"));
                    }

                    setOffline(true);
                    saveTid(jObj.getString("terminalId"));
                    setMid(jObj.getString("merchantcode"));
                    setMerchantName(jObj.getString("batchNumber"));
                    Logger.logInfo("OFFLINEJSON: " + jObj);

                    if (jObj.has("offlineBins")) {
                        appendBinsLog(jObj.getString("offlineBins"));
                    }

                    Logger.logDebug("OFFLINE KEY**************");

                    if (getPin() != null && !"".equals(getPin().trim())) {
                        bluetoothHelper.storePinSha1(getPin());
                        cacheProvider.savePinSha1(getPin());
                        if (isSdCardPresent()) {
                            backupWriter.savePinSha1(getPin());
                        }

                    }

                    prefs.edit().putString("userID", getJsonString(response.getData(), "userId")).apply();
                    prefs.edit().putString("sessionID", c.f.a.c.e.s.e_2.J(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                    prefs.edit().putString("username", getSerialNumber()).apply();
                    prefs.edit().putString("name", getSerialNumber()).apply();
                    Logger.logDebug("PIN::::: ****");
                    prefs.edit().putString("password", getPin()).apply();
                    saveLoginTime();
                    clearReferenceNo();

                    ((SessionHandler) sessionListener).handleSuccess(null, postType);
                    setResultData("Initialization Success", true, "NA", "INITIALIZATION SETUP COMPLETE", "", "", null);
                } catch (JSONException e) {
                    ((SessionHandler) sessionListener).handleFailure(new JSONObject().put("result", "failed"), postType);
                    e.printStackTrace();
                }

                break;


            case 43:

                System.out.println("CashBack  Enquiry Success............................");
                Logger.logDebug("Cash Back response" + response.data);
                JSONObject json2 = response.data;
                transactionId = getJsonString(json2, "transactionId");
                String enquiryId = getJsonString(json2, "enquiryId");
                enquiryId = getJsonString(json2, "enquiryId");
                if (!enquiryId.equals("NA")) {
                    double amount = Double.parseDouble(getJsonString(response.getData(), "amount")) / 100;
                    String amount1 = String.format("%.2f", amount);

                    double cashBackAmt = Double.parseDouble(getJsonString(response.getData(), "cashBackAmount")) / 100;
                    String cashBack = String.format("%.2f", cashBackAmt);

                    double saleAmt = amount - cashBackAmt;
                    String sale = String.format("%.2f", saleAmt);
                    setOfflineCounter(sale);

                    setTransactionType(saleType);
                    setPostType(saleType);


                    sendHandlerMessage(1020);
                    Logger.logInfo("Check Type::::::::::::::::::::" + response);

                } else {
                    Logger.logInfo("Invalid Response:::::::::::::::::::::::::::" + response.getMessage());
                }


                break;
            case 21:
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);
                break;

            case 33:
                handleTransactionResult(response);
                break;

            case 7:
                if (outputListener.code == 29) {
                    ((SessionHandler) sessionListener).handleSuccess(response.getData().put("message", "Your account balance is " + getAcquirerCode()), PosApp.TransactionType.BALANCE_ENQUIRY);
                } else {
                    handleTransactionResult(response);
                }
                break;


            case 5:
            case 34:
            case 13:
            case 40:
            case 10:
            case 58:
            case 59:
                JSONObject xyz= response.data;
                transactionId = getJsonString(xyz, "transactionId");
                handleFinancialResponse(response);
                break;

            case 17:
            case 20:
            case 22:
            case 23:
            case 26:
            case 27:
            case 35:
                ((SessionHandler) sessionListener).handleSuccess(response.data, postType);
                break;
            case 18:
                try {
                    JSONObject jsonModel = response.getData();
                    String fields = jsonModel.getString("qrFields");
                    Logger.logInfo("BHARAT_QR_DATA: " + fields);
                    c.f.a.c.e.s.e_2.K(getContext(), fields);
                    Logger.logInfo("BHARAT_QR_DATA_SP: " + c.f.a.c.e.s.e_2.a(getContext()));

                    String tlvData = buildTlvData();
                    Logger.logInfo("BHARAT_QR_DATA_STRING: " + tlvData);

                    if (!tlvData.equals("")) {
                        sendBharatQr();
                    } else {
                        ((SessionHandler) sessionListener).handleFailure(new JSONObject().put("message", "Unable to generate BQR"), PosApp.TransactionType.BHARAT_QR);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 51:
                try {
                    comparePostedData(false);
                    JSONObject jObj = response.getData();
                    Logger.logInfo("OFFLINE TEMP KEY INSERTED++++++++++++++++++++");
                    bluetoothHelper.storeOfflineTempKey();

                    Logger.logInfo("OFFLINE DATA FETCHED++++++++++++++++++++");
                    bluetoothHelper.storeOfflineKey(jObj.getString("offlineKey"));
                    cacheProvider.storeOfflineKey(jObj.getString("offlineKey"));
                    if (isSdCardPresent()) {
                        backupWriter.storeOfflineKey(jObj.getString("offlineKey"));
                    }
                    setOffline(true);
                    saveTid(jObj.getString("terminalId"));
                    setMid(jObj.getString("merchantcode"));
                    setMerchantName(jObj.getString("batchNumber"));
                    appendBinsLog(jObj.getString("offlineBins"));
                    Logger.logDebug("OFFLINE KEY**************");
                    ((SessionHandler) sessionListener).handleSuccess(null, postType);
                } catch (JSONException e) {
                    Logger.logException(e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                break;
        }


    }

    public boolean isAuthorized() {
        return authorized;
    }




    public String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }



    public void setPostType(PosApp.TransactionType responseType) {
        Logger.logInfo("PostType" + responseType);
        Logger.logDebug("sET Post type Transaction" + getTransactionMap());
        postType = responseType;
    }

    // Builds a 48-character key of alternating '3' and '0'.
    public String buildDefaultKey() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            if (i % 2 == 0) {
                key.append("3");
            } else {
                key.append("0");
            }
        }
        return key.toString();
    }

    public void setOnlineFlag(boolean online) {
        manualPosting = online;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }



}
