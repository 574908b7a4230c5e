package app.payment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import app.bluetooth.PosController;
import app.util.ViewUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApplication extends Application {
  public static enum ConnectionType {
    BLUETOOTH,
    AUDIO,
    UART,
    USB,
    OTG,BLUETOOTH_BLE
  }

  public PaymentMode outputListener;
  public String label;
  public boolean debitOnlySale;
  public Context appContext;
  public SharedPreferences prefs;
  public OfflineDataStore bluetoothHelper;
  public UpdateTcStore deviceHelper;
  public OfflineStore offlineStore;
  public ExternalOfflineStore sdCardStore;
  public TransactionMessage connection;
  public CardTradeHandler deviceState;
  public PosApp.TransactionType currentState;
  public TelephonyManager telephonyManager;
  public Handler mainHandler2;
  public String loggedInUser;
  public String deviceId;
  public String authCode2;
  public boolean connected;
  public boolean initialized = false;
  public String lastRefNumber;
  public boolean offlineMode;
  public String deviceModel;
  public PosController deviceSession;
  public String batchNumber;
  public String billSeq;
  public String bankKey;
  public String connectionMode = "NA";
  public String binText;
  public String declineMessage = "NA";
  public SessionListener sessionListener;

  public boolean busy = false;

  public String transactionType = "SALE";
  public String amount = "NA";
  public String amount2 = "00";
  public String cardCategory = "";
  public ConnectionType connectionType;
  public String tidText = "";
  public String midText = "";
  public String expiryDate = "";
  public String cardType = "";
  public Map<String, String> transactionMap = new HashMap<>();
  public String cardNumberStr = "";

  public JSONObject responseJson2;
  public Handler commandHandler;
  public Thread workerThread;



  public boolean isLoginExpired() {
    long time = prefs.getLong("time", -1);
    Date date = new Date();
    // Whole days elapsed since the stored login time, truncated toward zero; with no stored time
    // (-1) the difference spans decades, so the login counts as expired.
    int diff = (int) ((date.getTime() - time) / (1000 * 60 * 60 * 24));
    Logger.logDebug("Check login days " + diff);
    // Expired only after more than 30 full days, so a login 30 days and 23 hours old still passes.
    return diff > 30;
  }


  /**
   * Reads BinsData.txt line by line, ending each line with '\n'; a missing file yields an empty
   * string rather than null.
   */
  public String readBinsData() {
    File directory = new File(Environment.getExternalStorageDirectory().toString() + "/.MosambeeOffline/");
    File file = new File(directory, "BinsData.txt");
    StringBuilder text = new StringBuilder();
    String line;
    try {
      BufferedReader br = new BufferedReader(new FileReader(file));
      while ((line = br.readLine()) != null) {
        text.append(line);
        text.append('\n');
      }
      br.close();
    } catch (IOException e) {
      // a missing or unreadable file gives what was read so far
    }
    return text.toString();
  }

  public String hexToString(String hex) {
    StringBuilder stringBuilder = ViewUtils.newBuilder("");
    if (hex != null) {
      // Takes two hex digits per character, so an odd-length input throws
      // StringIndexOutOfBoundsException on the last step; "4142" gives "AB".
      for (int i = 0; i < hex.length(); i = i + 2) {
        int tempInt = Integer.parseInt(hex.substring(i, i + 2), 16);
        stringBuilder.append((char) tempInt);
      }
    }
    return stringBuilder.toString();
  }

  public void setOfflineFlag(boolean offlineFlag) {
    this.debitOnlySale = offlineFlag;
  }

  public void checkLogin() {
    // A second call clears the stored session before validating again.
    if (initialized) {
      clearSessionPrefs();
      initialized = false;
    }
    String loginTime = prefs.getString("loginTime", "");
    Logger.logDebug("loginTime::: " + loginTime);
    try {

      // An expired login needs the network to sign in again; an unexpired one reports success at
      // once with result "DA".
      if (isLoginExpired()) {

        if (isNetworkConnected()) {
          saveSignInName();
        } else {
          // Offline with an expired login cannot recover here, so the caller gets error MD62.
          setResultData("Session Validation", false, "MD62", "Session not available. Please go online and do initialization setup.", "NA", "NA", null);
        }
      } else {
        JSONObject message = new JSONObject().put("message", "Success");
        message.put("result", "DA");
        ((PaymentFlow) sessionListener).handleSuccess(message, PosApp.TransactionType.SIGN_IN);
      }
    } catch (Exception e) {
      new ErrorReporter(e, " checklogin", this);
    }
  }

  public void setMid(String mid) {
    prefs.edit().putString("mid", mid).apply();
  }

  public TransactionMessage getTransactionData() {
    return connection;
  }

  public void saveDeviceId2(String deviceId2) {
    UpdateTcStore updateTc = new UpdateTcStore(bluetoothHelper.context);
    updateTc.dbHelper.saveKey(updateTc.database, "deviceId", deviceId2);
  }

  public String getBankKey() {
    return bankKey;
  }

  public String encryptRequest(String request) {
    Logger.logDebug("Request Encryption Normal");
    String encrypted;
    try {
      // The request is encrypted with the current main key first.
      encrypted = c.f.a.c.e.s.e_2.J(bluetoothHelper.getMainKey(), request);
    } catch (Exception e) {
      // refresh the main key and encrypt again with the derived key
      bluetoothHelper.updateMainKey(bluetoothHelper.getInitialKey());
      Logger.logDebug("Main Key updated in catch");
      encrypted = c.f.a.c.e.s.e_2.J(c.f.a.c.e.s.e_2.O(bluetoothHelper.getTransportKey(), bluetoothHelper.getInitialKey()), request);
    }
    return encrypted;
  }

  public void syncAll() {
    PosApp.TransactionType type1 = PosApp.TransactionType.KEY_SYNC;
    // Keys are reset only when online, since the KEY_SYNC post that refills them needs the
    // network; offline this does nothing.
    if (isNetworkConnected()) {
      bluetoothHelper.resetKeys();
      offlineStore.resetKeys();
      // The SD-card store is reset only when a card is present.
      if (isSdCardPresent()) {
        sdCardStore.resetKeys();
      }
      setPostType(type1);
      postTransaction(type1);
    }
  }

  public void resetPos() {
    PosController deviceSession = this.deviceSession;
    if (deviceSession != null) {
      deviceSession.resetDevice();
      Logger.logInfo("Pos Reset========");
    }
  }

  public final void saveLoginTime() {
    prefs.edit().putLong("time", new Date().getTime()).apply();
  }

  /**
   * @return the tid
   */
  public String getTid() {
    return prefs.getString("tid", "");
  }

  public boolean isOnline() {
    return prefs.getBoolean("isOnline", true);
  }

  /**
   * @param merchantName the merchantName to set
   */
  public void setMerchantName(String merchantName) {
    prefs.edit().putString("merchantName", merchantName).apply();
  }

  /**
   * @return the mid
   */
  public String getMid() {
    return prefs.getString("mid", "");
  }

  public Context getAppContext() {
    return appContext;
  }

  public String getMobileNumber() {
    return cardNumberStr;
  }

  public boolean isNetworkConnected() {
    ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }


  /**
   * Reads the offline BIN version from the key table.
   *
   * @return the version, 0 when none is stored
   */
  public int getBinVersion() {
    // Returns 0 when no OfflineBinVersion row exists, the value is empty, or any read or parse
    // fails, since every exception is caught.
    UpdateTcStore updateTc = new UpdateTcStore(bluetoothHelper.context);
    SQLiteDatabase database = updateTc.database;
    int binVersion = 0;
    try {
      Logger.logDebug("QUERY:::::::::::: " + "SELECT keyDataValue FROM OfflineKEYTable WHERE keyDataType = 'OfflineBinVersion';");
      Cursor cursor = database.rawQuery("SELECT keyDataValue FROM OfflineKEYTable WHERE keyDataType = 'OfflineBinVersion';", null);
      Logger.logDebug("Key Count:::::: " + cursor.getCount());
      if (cursor.moveToNext()) {
        int columnIndex = cursor.getColumnIndex("keyDataValue");
        Logger.logDebug("Column Index:::::::::::: " + columnIndex);
        String versionText1 = cursor.getString(columnIndex).toString();
        String versionText2 = cursor.getString(columnIndex).toString();
        Logger.logDebug("Bin Version OFfline 1:::::::::" + versionText1);
        Logger.logDebug("Bin Version OFfline 2:::::::::" + versionText2);
        if (versionText2 != null && !versionText2.equals("")) {
          binVersion = Integer.parseInt(versionText2);
        }
      } else {
        Logger.logDebug("Cursor value:::: " + cursor.toString());
      }
      cursor.close();
    } catch (Exception e) {
      ViewUtils.logException(e, new StringBuilder("Exception Message: "));
    }
    return binVersion;
  }

  /**
   * Checks whether BinsData.txt exists and holds more than 1 KB.
   *
   * @return boolean true if found else false
   */
  public boolean binFileExists() {
    File directory = new File(Environment.getExternalStorageDirectory().toString() + "/.MosambeeOffline/");
    File file = new File(directory, "BinsData.txt");
    // A file of 1024 bytes or less counts as absent, so an empty or truncated download is not
    // used.
    return file.exists() && file.length() > 1024;
  }

  public boolean isCashbackAllowed() {
    return prefs.getBoolean("isMosambeeCashbackAllowed", false);
  }

  public boolean isOffline() {
    return prefs.getBoolean("isOffline", false);
  }

  public void handleTransactionResponse(TransactionMessage message) {
    PosApp.TransactionType type1 = PosApp.TransactionType.CBWP;
    PosApp.TransactionType type2 = PosApp.TransactionType.SALE;
    PosApp.TransactionType type3 = PosApp.TransactionType.PWCB;
    try {
      // USB, QPOS and MPOS readers report the result through the data map
      if (connectionMode != null && connectionMode.toLowerCase().equals("usb") || "QPOS".equalsIgnoreCase(deviceModel) || "MPOS".equalsIgnoreCase(deviceModel)) {
        // When the data map has already handled the message, no result is sent from here.
        if (processDataMap(message)) return;
        JSONObject body = message.json;
        transactionMap.put("tcResult", "1");
        Logger.logInfo("isIspinVerified::::::::::" + connected);
        // Code 29 is reported as a balance enquiry, without a signature.
        if (outputListener.code == 29) {
          body.put("isSignatureRequired", false);
          ((PaymentFlow) sessionListener).handleSuccess(message.json, PosApp.TransactionType.BALANCE_ENQUIRY);
        } else if (body.getString("statusCode").equalsIgnoreCase("7") || currentState == PosApp.TransactionType.EMI_SALE) {
          sendTransactionResult("MSR");
        } else {
          if ("sale".equalsIgnoreCase(transactionType)) {
            // A sale with no network sends nothing but still resets the device below.
            if (isNetworkConnected()) {
              body.put("isSignatureRequired", false);
              ((PaymentFlow) sessionListener).handleSuccess(message.json, type3);
            }
          } else if ("PWCB".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type3);
          } else if ("CBWP".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type1);
          } else if ("CASH WITHDRAWAL".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, PosApp.TransactionType.CASH_WITHDRAWAL);
          } else {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type2);
          }
          // The device is reset only after a success path; MSR and balance-enquiry results leave
          // it as is.
          resetPos();
        }
      } else if (processEmvResponse(message)) {
        continueTransaction(message);
      } else {
        transactionMap.put("tcResult", "1");
        // Without the connected flag the result is always MSR.
        if (connected) {
          if ("sale".equalsIgnoreCase(transactionType)) {
            if (isNetworkConnected()) {
              message.json.put("isSignatureRequired", false);
              ((PaymentFlow) sessionListener).handleSuccess(message.json, type3);
            } else {
              // Offline sales in this path return without reporting a result.
              return;
            }
          } else if ("PWCB".equalsIgnoreCase(transactionType)) {
            message.json.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type3);
          } else if ("CBWP".equalsIgnoreCase(transactionType)) {
            message.json.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type1);
          } else {
            message.json.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type2);
          }
        } else {
          sendTransactionResult("MSR");
        }
      }
    } catch (Exception e) {
      new ErrorReporter(e, " handleTransactionResponse", this);
    }
  }

  public boolean isValidPhone(String phone) {
    boolean check;
    // Requires the phone pattern to match and checks the length of cardNumberStr, not of the
    // argument, so both must hold.
    if (android.util.Patterns.PHONE.matcher(phone).matches() && cardNumberStr.length() == 10) {
      check = true;
    } else {
      check = false;
    }
    return check;
  }

  public boolean isValidEmail(String email) {
    boolean check;
    if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      check = true;
    } else {
      check = false;
    }
    return check;
  }



  public String getLastRefNumber() {
    return lastRefNumber;
  }

  /**
   * Posts offline data only when every store holds the same row count and produces the same
   * reference; otherwise it resyncs. shouldProceed false limits the matching case to the check
   * alone.
   */
  public void comparePostedData(final boolean shouldProceed) {

    Logger.logDebug("Compare Database Called");

    int internalDatabaseRowCount = bluetoothHelper.getOfflineTransactionCount();
    Logger.logDebug(" internalDatabaseRowCount " + internalDatabaseRowCount);

    int externalDatabaseRowCount = offlineStore.getOfflineKeyCount();
    Logger.logDebug(" externalDatabaseRowCount " + externalDatabaseRowCount);

    if (isSdCardPresent()) {
      int sdcardDatabaseRowCount = sdCardStore.getSdCardPathLogged();

      Logger.logDebug(" sdcardDatabaseRowCount " + sdcardDatabaseRowCount);

      // All stores empty: with an SD card the method returns silently, whereas without one it
      // reports success below.
      if (internalDatabaseRowCount <= 0 && externalDatabaseRowCount <= 0 && sdcardDatabaseRowCount <= 0) {
        // No Record Found
        return;
      }

      String generateRefNo = generateInternalReference();
      String generateRefNoExternal = generateExternalReference();

      String lastTransCount = sdCardStore.getLastTransCount();
      // With no usable stored count the next id starts at 1; otherwise it is the stored count plus
      // one, so "NA" or blank both give 1.
      int lastTransCountInt = 1;

      if (lastTransCount != null && !lastTransCount.trim().equals("") && !lastTransCount.trim().equalsIgnoreCase("NA")) {

        lastTransCountInt = Integer.parseInt(lastTransCount);
        lastTransCountInt++;
      }


      if (isSdCardPresent()) {
        SdCardKeyStore keyStore = new SdCardKeyStore(sdCardStore.context, sdCardStore.sdCardPath);
        // The incremented id is saved before clearData is built, so the count read back on the
        // next line is the new value.
        keyStore.dbHelper.saveValue(keyStore.database, "Offline_last_transId", String.valueOf(lastTransCountInt));
      }
      String imeiInHexa = toHex(getDeviceId());
      String imei = new StringBuilder(imeiInHexa).toString();
      String letter = "FF";
      String merchanInHexa = toHex(getSavedUserName());
      String password = new StringBuilder(merchanInHexa).toString();
      String offlineTransactionCount = sdCardStore.getLastTransCount();

      // Reference material is hex device id + "FF" + hex user name + transaction count, e.g.
      // "3132" + "FF" + "4142" + "5".
      String clearData = imei + letter + password + offlineTransactionCount;
      Logger.logDebug("Refernce Number:::::::SDCARD ImEI no-" + getDeviceId());
      Logger.logDebug("Refernce Number:::::::SDCARD Logged In user-" + getSavedUserName());
      Logger.logDebug("Refernce Number:::::::SDCARD Last offline no-" + sdCardStore.getLastTransCount());
      Logger.logDebug("Refernce Number:::::::SDCARD " + clearData);

      String sha256hex = "";
      try {
        sha256hex = sha256Hex(clearData);
        Logger.logDebug("SHA IN SD Card REFERENCE NUMBER::::" + sha256hex);
      } catch (Exception e) {
        e.printStackTrace();
      }
      int clearDataLength = clearData.length();
      String refNoSdcard = "";
      // Even-length clear data takes the first 3 hash characters; odd length takes the hash minus
      // 3 characters at each end (58 of 64 for SHA-256 hex). If hashing failed, sha256hex stays
      // empty and substring throws.
      if (clearDataLength % 2 == 0) {
        refNoSdcard = sha256hex.substring(0, 3) + clearData;
        ViewUtils.logValue("Reference No even sha:::::::::::", refNoSdcard);
      } else {
        refNoSdcard = sha256hex.substring(3, sha256hex.length() - 3) + clearData;
        ViewUtils.logValue("Reference No odd sha:::::::::::", refNoSdcard);
      }

      Logger.logDebug("clear data refNoSDCard:" + refNoSdcard);

      // The prefix has to match what the other two generators produce, or every comparison fails
      // and triggers a resync.
      refNoSdcard = "MOSAMBEE" + refNoSdcard;

      // Counts must match across all three stores before references are compared.
      if (internalDatabaseRowCount == externalDatabaseRowCount && internalDatabaseRowCount == sdcardDatabaseRowCount) {
        if (generateRefNo.equals(generateRefNoExternal) && generateRefNo.equals(refNoSdcard)) {

          Logger.logDebug("PostData Called");
          if (shouldProceed) postOfflineData();

        } else {

          Logger.logDebug("Generate Ref No:::::" + generateRefNo);
          Logger.logDebug("Generate External Ref No:::::" + generateRefNoExternal);
          Logger.logDebug("Generate SdCard Ref No:::::" + refNoSdcard);

          Logger.logDebug("Reference Number Misamatch");
          syncOfflineTransactions(shouldProceed);
        }
      } else {


        Logger.logDebug("COUNT MISMATCH");
        syncOfflineTransactions(shouldProceed);
      }

    } else {

      // Without an SD card, an empty store is reported to the listener as a successful post.
      if (internalDatabaseRowCount <= 0 && externalDatabaseRowCount <= 0) {
        // No Record Found
        JSONObject jsonObject = ViewUtils.errorJson("No Transactions Found");
        try {
          jsonObject.put("result", "success");
          jsonObject.put("message", "Transaction Posted Successfully");
        } catch (JSONException e) {
          StringWriter errors = new StringWriter();
          e.printStackTrace(new PrintWriter(errors));
          Logger.logInfo(errors.toString());
        }
        ((PaymentFlow) sessionListener).handleSuccess(jsonObject, PosApp.TransactionType.OFFLINE_POST);
        return;
      }

      String generateRefNo = generateInternalReference();
      String generateRefNoExternal = generateExternalReference();

      // Without an SD card only the internal and external stores are compared.
      if (internalDatabaseRowCount == externalDatabaseRowCount) {
        if (generateRefNo.equals(generateRefNoExternal)) {

          Logger.logDebug("PostData Called");
          if (shouldProceed) postOfflineData();

        } else {

          Logger.logDebug("Generate Ref No:::::" + generateRefNo);
          Logger.logDebug("Generate External Ref No:::::" + generateRefNoExternal);

          Logger.logDebug("Reference Number Misamatch");
          syncOfflineTransactions(shouldProceed);
        }
      } else {


        Logger.logDebug("COUNT MISMATCH");
        syncOfflineTransactions(shouldProceed);
      }

    }
  }

  public final String getCardBrand(String cardBrand) {
    String cardBrandStr = "NA";

    // The brand arrives hex-encoded; matching is a case-insensitive substring test, and anything
    // unrecognised gives "NA".
    String cardBrandName = hexToString(cardBrand);

    if (cardBrandName != null) {

      // Checked in order: a name containing both "visa" and "master" maps to VISA.
      if (cardBrandName.toLowerCase().contains("visa")) {
        cardBrandStr = "VISA";

      } else if (cardBrandName.toLowerCase().contains("master")) {
        cardBrandStr = "MASTERCARD";
      } else if (cardBrandName.toLowerCase().contains("american")) {
        cardBrandStr = "AMEX";
      } else if (cardBrandName.toLowerCase().contains("maestro")) {
        cardBrandStr = "MAESTRO";
      } else if (cardBrandName.toLowerCase().contains("diner")) {
        cardBrandStr = "DINERS";
      }
    }
    return cardBrandStr;
  }

  public void sendBharatQr() {
    PosApp.TransactionType type1 = PosApp.TransactionType.BHARAT_QR;
    try {
      // When a current transaction message exists, the QR is added to its JSON so the other fields
      // reach the listener too.
      if (connection != null) {
        try {
          Bitmap qrBitmap = createQrBitmap(buildTlvData());
          if (connection.json != null) {
            JSONObject message = connection.json.put("message", encodeBitmapToBase64(qrBitmap));
            ((PaymentFlow) sessionListener).handleSuccess(message, type1);
          } else {
            JSONObject message = new JSONObject().put("message", encodeBitmapToBase64(qrBitmap));
            ((PaymentFlow) sessionListener).handleSuccess(message, type1);
          }
        } catch (c.f.e.v e) {
          e.printStackTrace();
        }
      } else {
        try {
          Bitmap qrBitmap = createQrBitmap(buildTlvData());
          JSONObject message = new JSONObject().put("message", encodeBitmapToBase64(qrBitmap));
          ((PaymentFlow) sessionListener).handleSuccess(message, type1);
        } catch (c.f.e.v e) {
          e.printStackTrace();
        }
      }
    } catch (JSONException e2) {
      e2.printStackTrace();
    }

  }

  public void saveSignInName() {
    // The name must be stored before posting so the sign-in request can read it.
    PaymentFlow.prefs.edit().putString("name", authCode2).apply();
    postTransaction(PosApp.TransactionType.SIGN_IN);
  }

  public void startTcService() {

    Logger.logInfo("Update_TC Table size:::::::" + deviceHelper.getUpdateTcCount());

    // The service starts only when rows are waiting in the update-TC table.
    if (deviceHelper.getUpdateTcCount() > 0) {
      Logger.logInfo(">>Service Intialize:");
      Intent i = new Intent(appContext, TcUpdateService.class);
      appContext.startService(i);
    }
  }

}
