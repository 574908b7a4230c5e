package app.payment;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.bluetooth.PosController;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosApplication extends Application {

  public enum ConnectionType {
    BLUETOOTH,
    AUDIO,
    UART,
    USB,
    OTG,
    BLUETOOTH_BLE;
  }

  public static PosApplication qpos;

  public TerminalConfig terminalConfig;
  public DeviceInfo deviceInfo;
  public SecretKey aesKey;

  public String[] commandList, allowedCodes, menuOptions;
  public String transactionId = "", cardSeq = "";
  public FrameLayout frameLayout;
  public StringBuilder updateTcRequest;

  public String keyIndex = "1";

  public boolean online = false;
  public boolean reversal = false;
  public TransactionMessage connection;
  public OutputListener outputListener;
  public SessionListener sessionListener;
  public CardReader cardReader;
  public PosController deviceSession;
  public ResponseStatus responseStatus;
  public JSONObject responseJson;
  public JSONObject requestJson = new JSONObject();
  public JSONObject responseJson2 = new JSONObject();
  public boolean authorized = false;
  public String binText, panData = "", tidText = "", expiryDate = "";
  public byte[] cipherData = null;
  public String countryCode = "356", acquirerCode = "", cardType = "";
  public String declineMessage = "NA", amount = "NA", transactionType = "SALE", amount2 = "00";
  public String authCode = "NA";
  public String terminalSerial, sessionToken, label, deviceModel, billSeq, merchantName, lastError;
  public String batchNumber, bankKey, stage, nfcBatchData, invoiceNumber, referenceNumber;

  public boolean pinRequired;
  public String defaultPin;

  public Map<String, String> transactionMap = new HashMap<>();
  public ConnectionType connectionType;
  public PosApp.TransactionType currentState;

  public boolean offlineMode;

  public Handler commandHandler;

  public boolean initialized = false, dukptReady;
  public Context appContext;
  public SharedPreferences prefs;
  public TelephonyManager telephonyManager;
  public PosApp qposHelper;
  public BluetoothHelper bluetoothHelper;
  public KeyManager keyManager;
  public DatabaseHelper databaseHelper;

  public boolean cashbackEnabled;
  public boolean cardDetailsMode;

  public static String sha256Hex(String data) throws NoSuchAlgorithmException {
    java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
    digest.update(data.getBytes());
    byte[] hash = digest.digest();

    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < hash.length; i++) {
      buffer.append(Integer.toString((hash[i] & 0xff) + 256, 16).substring(1));
    }

    StringBuffer hexString = new StringBuffer();
    for (int i = 0; i < hash.length; i++) {
      String hex = Integer.toHexString(0xff & hash[i]);
      if (hex.length() == 1) hexString.append('0');
      hexString.append(hex);
    }
    return hexString.toString();
  }

  public static PosApplication getInstance(Context context) {
    if (qpos == null) {
      qpos = new PosApplication(context);
    }
    return qpos;
  }

  public static boolean handleDecryptResponse(PosApplication application, String obj) {
    String result = null;
    JSONObject data = null;
    try {
      String decrypted = c.f.a.c.e.s.e_2.O(application.bluetoothHelper.getSessionKey(), obj);
      data = new JSONObject(decrypted);
      Logger.logDebug(">> UpdateTc Response Juno : " + data.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    boolean isSuccess = false;
    if (data != null) {
      Logger.logInfo("handleDecryptResponse data >>Controller :" + data.toString());
      try {
        result = data.getString("result");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      TransactionMessage transactionMessage = TransactionMessage.fromCode(result);
      if (transactionMessage == TransactionMessage.SUCCESS
          || transactionMessage == TransactionMessage.DA) {
        Logger.logInfo(">>Controller Class: " + transactionMessage);
        isSuccess = true;
      } else {
        Logger.logInfo(">>Controller Class: " + transactionMessage);
      }
    }

    return isSuccess;
  }

  public void showOptions(String[] item) {
    PaymentFlow paymentFlow = new PaymentFlow(appContext);
    commandList = item;
    try {
      paymentFlow.signatureContainer = PaymentFlow.session.frameLayout;
      if (paymentFlow.signatureContainer != null) {
        paymentFlow.signatureContainer.removeAllViews();

        paymentFlow.signatureContainer.setVisibility(View.VISIBLE);
        // middleLayout or root will contain list item
        RelativeLayout middleLayout = new RelativeLayout(paymentFlow.context);
        // create new linear layout to hold button
        LinearLayout linearLayout = new LinearLayout(paymentFlow.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // align this layout in the middle (both horizontal and vertical)
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0, 10, 0, 10);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(10, 5, 10, 5);
        paymentFlow.labels = PaymentFlow.session.commandList;
        Button[] buttons = new Button[paymentFlow.labels.length];
        for (int i = 0; i < paymentFlow.labels.length; i++) {
          buttons[i] = new Button(paymentFlow.context);
          buttons[i].setText(paymentFlow.labels[i]);
          buttons[i].setTextColor(Color.parseColor(PaymentFlow.session.defaultPin));
          buttons[i].setBackgroundColor(Color.parseColor("#ffffff"));
          buttons[i].setOnClickListener(
              new OptionClickListener(paymentFlow, i));
          linearLayout.addView(buttons[i], params);
        }

        RelativeLayout.LayoutParams relativeLayoutParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        middleLayout.addView(linearLayout, relativeLayoutParams);

        paymentFlow.signatureContainer.addView(
            middleLayout,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      } else {
        PaymentFlow.session.setResultData(
                "14",
                false,
                "MD52",
                PaymentFlow.session.getFieldValue("MD52"),
                "00",
                "00",
                null);
      }
    } catch (Exception e) {
      new ErrorReporter(e, " create list", PaymentFlow.session);
    }
  }

  public String getLastError() {
    return lastError;
  }

  public String getStage() {
    return stage;
  }

  /** Collects the card details for the signature screen and hands them on. */
  public void showSignature() {

    try {
      JSONObject sign = new JSONObject();
      if ("MIURA".equals(deviceModel)) {
        try {
          sign.put("cardNumber", maskPan(transactionMap.get("DFAE5A")));
          sign.put("cardType", getCardBrand(transactionMap.get("50")));
          sign.put("amount", amount2);
          sign.put("cardHolderName", hexToString(transactionMap.get("5F20")));
          sign.put("typeTransaction", "sale");
          sign.put("tcResult", "1");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        try {
          sign.put("cardNumber", maskCardNumber(transactionMap.get("5A")));
          sign.put("cardType", getCardBrand(transactionMap.get("50")));
          sign.put("amount", amount2);
          sign.put("cardHolderName", hexToString(transactionMap.get("5F20")));
          sign.put("typeTransaction", "sale");
          sign.put("tcResult", "1");
          Logger.logDebug("signatureData" + sign);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      saveJsonData(sign);
      sendTransactionResult("QPOS");

    } catch (Exception e) {
      new ErrorReporter(e, " Show signatureeee", this);
    }
  }

  public String getPanData() {
    return panData;
  }

  public String getDeclineMessage() {
    return declineMessage;
  }

  public String getAppVersion() {
    try {
      appContext
              .getPackageManager()
              .getPackageInfo(appContext.getPackageName(), 0);
      return "1.1.0.0006";
    } catch (PackageManager.NameNotFoundException e) {
      return "na";
    }
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public void clearKeyBytes() {
    cipherData = new byte[0];
    cipherData = null;
  }

  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public String getTidText() {
    return tidText;
  }

  public void setNfcBatchData(String byk) {
    nfcBatchData = byk;
  }

  /**
   * Encodes the given text as a 500x500 QR code bitmap.
   *
   * @param contents text to encode
   * @return the bitmap, or null if the text cannot be encoded
   * @throws WriterException if encoding fails
   */
  public final Bitmap createQrBitmap(String contents) throws WriterException {
    int qrBitmapDimension = 500;
    BitMatrix bitMatrix;
    try {
      bitMatrix =
          new MultiFormatWriter()
              .encode(
                  contents,
                  BarcodeFormat.QR_CODE,
                  qrBitmapDimension,
                  qrBitmapDimension,
                  null);
    } catch (IllegalArgumentException illegalArgumentException) {
      return null;
    }

    int bitMatrixWidth = bitMatrix.getWidth();
    int bitMatrixHeight = bitMatrix.getHeight();

    int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

    for (int y = 0; y < bitMatrixHeight; y++) {
      int offset = y * bitMatrixWidth;
      for (int x = 0; x < bitMatrixWidth; x++) {
        pixels[offset + x] =
                bitMatrix.get(x, y)
                    ? appContext.getResources().getColor(android.R.color.black)
                    : appContext.getResources().getColor(android.R.color.white);
      }
    }

    Bitmap bitmap =
        Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

    bitmap.setPixels(pixels, 0, qrBitmapDimension, 0, 0, bitMatrixWidth, bitMatrixHeight);
    return bitmap;
  }

  public void handleValidTransaction() {
    Logger.logInfo("handlevalidTranscation========");

    handleTransaction();
  }

  public String getTgName() {
    return prefs.getString("tgName", "NA");
  }

  public String getLabel() {
    return label;
  }

  public void setTransactionType(PosApp.TransactionType transactionType) {
    this.transactionType = transactionType.toString();
    currentState = transactionType;
  }

  /** It returns String value of acquirer name */
  public String getAcquirerName() {
    return prefs.getString("acquirerName", "NA");
  }

  public String getTransactionType() {
    return transactionType;
  }

  public void saveAcquirerConfig(TransactionMessage message) {
    try {
      JSONObject mainOb = message.json;

      String acquirerName = "NA";
      if (mainOb.has("acquirerName")) acquirerName = getJsonString(mainOb, "acquirerName");
      prefs.edit().putString("acquirerName", acquirerName).apply();
      String tgname = "NA";
      if (mainOb.has("tgName")) tgname = getJsonString(mainOb, "tgName");
      prefs.edit().putString("tgName", tgname).apply();

      if (mainOb.has("currencyDigits")) getJsonString(mainOb, "currencyDigits");
      if (mainOb.has("appVersion")) getJsonString(mainOb, "appVersion");

        JSONArray arrayCardRange;
        if (mainOb.has("cardRange")) {

            arrayCardRange = mainOb.getJSONArray("cardRange");
        } else {
            arrayCardRange = new JSONArray();
        }
      if (arrayCardRange.length() < 1) {
        return;
      }

        String cardRange = arrayCardRange.toString();
        DatabaseHelper helper = new DatabaseHelper(bluetoothHelper.context);
        helper.queries.saveValue(helper.database, "bin", cardRange);
    } catch (JSONException e) {

      e.printStackTrace();
    }
  }

  public final String maskCardNumber(String cardNumber) {

    if (cardNumber != null && cardNumber.length() > 9) {
      StringBuilder buffer = new StringBuilder();
      int digitous = 4;
      int scopeLen = cardNumber.length();
      buffer.append(cardNumber.substring(0, 6));

      String encr = cardNumber.substring(6, scopeLen - digitous);
      for (int base = 0; base < encr.length(); base++) {
        buffer.append("x");
      }

      buffer.append(cardNumber.substring(scopeLen - digitous, scopeLen));
      return buffer.toString();

    } else {

      return "xxxx";
    }
  }

  public void setTidText(String paramString) {
    tidText = paramString;
  }

  public void handleUpdateTc(PosApp.TransactionType type) {
    qposHelper = PosApp.defaultFlow;
      RequestBuilder requestBuilder = new RequestBuilder(qposHelper);
    String endPointUrl = requestBuilder.buildEndpointUrl(type);

    Logger.logDebug(
        "\ninside handleUPDATE_TC:: "
            + "\n Aquirer:: "
            + getAcquirerName()
            + "\ntcResult:: "
            + getTransactionMap().get("tcResult")
            + "\nResponseCode:: "
            + getJsonString(connection.json, "responseCode"));
    if ((!"HDFC".equalsIgnoreCase(getAcquirerName()))
        && (!"ATOS".equalsIgnoreCase(getAcquirerName()))
        && ("1".equalsIgnoreCase(getTransactionMap().get("tcResult")))
        && ("00".equalsIgnoreCase(getJsonString(connection.json, "responseCode")))) {
      // store the update-TC request for later sending
      DatabaseHelper helper = this.databaseHelper;
      updateTcRequest = new StringBuilder();
      PosApplication application = qposHelper.getPosApplication();
      Map<String, String> map = application.getTransactionMap();
      updateTcRequest.append("userId=" + getUserId()).append("|");
      updateTcRequest.append("sessionId=" + decryptSessionId()).append("|");
      updateTcRequest.append("latitude=" + getLatitude()).append("|");
      updateTcRequest.append("longitude=" + getLongitude()).append("|");
      updateTcRequest.append("transactionId=" + transactionId).append("|");
      KeyGenerator keyGenerator;
      try {
        keyGenerator = KeyGenerator.getInstance("DES");
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        keyGenerator = null;
      }
      updateTcRequest
          .append("signatureKey="
              + HexUtil.toHex((application.aesKey = keyGenerator.generateKey()).getEncoded(), false))
          .append("|");
      if (getTransactionMap() != null && getTransactionMap().size() > 0) {
        updateTcRequest.append("transactionType=" + getTransactionMap().get("transactionTypeId")).append("|");
        updateTcRequest.append("tcResult=" + getTransactionMap().get("tcResult")).append("|");
        for (String key : map.keySet()) {
          updateTcRequest.append(key + "=" + map.get(key));
          updateTcRequest.append("|");
        }
      }
      String requestMessage = updateTcRequest.toString();
      String deviceId = getOfflineDeviceId();
      String image = encryptWithKey();
      ContentValues values = new ContentValues();
      values.put("url", endPointUrl);
      values.put("requestMessage", requestMessage);
      values.put("deviceId", deviceId);
      values.put("image", image);
      helper.database.insert("UpdateTcDataTable", null, values);
    }
    offlineMode = false;

    try {

      // status 29 is answered as a balance enquiry
      if (responseStatus.code == 29) {
        connection.json.put("isSignatureRequired", false);
        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.BALANCE_ENQUIRY);
      } else if ("PWCB".equalsIgnoreCase(transactionType)) {
        connection.json.put("isSignatureRequired", false);

        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.PWCB);
      } else if ("CBWP".equalsIgnoreCase(transactionType)) {
        connection.json.put("isSignatureRequired", false);

        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.CBWP);
      } else if ("CASH WITHDRAWAL".equalsIgnoreCase(transactionType)) {
        connection.json.put("isSignatureRequired", false);
        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.CASH_WITHDRAWAL);
      } else {
        Logger.logInfo("################insile HandleUpdateTC SALE");

        connection.json.put("isSignatureRequired", false);

        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.SALE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public JSONArray getOfflineTransactions(String userName) {
    DatabaseHelper helper = new DatabaseHelper(bluetoothHelper.context);
    DatabaseQueries queries = helper.queries;
    SQLiteDatabase database = helper.database;
    Logger.logDebug("LoggendIn User::::::::" + userName);
    JSONArray array = new JSONArray();
    String query = "SELECT * FROM OFFLINEDataTable WHERE username = '"
        + String.valueOf(userName).replace("'", "''") + "' ORDER BY txnCounter ASC;";
    Cursor cursor = c.a.a.a.a_2.e0("Select Query Internal Database", query, database, query, null);
    c.a.a.a.a_2.R(cursor, new StringBuilder("Cursur Count"));
    for (int i = 0; i < cursor.getCount(); i++) {
      if (cursor.moveToNext()) {
        try {
          Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                  + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
          (queries.rowObject = new JSONObject()).put("id", cursor.getString(0).toString());
          queries.rowObject.put("username", cursor.getString(1).toString());
          queries.rowObject.put("url", cursor.getString(2).toString());
          queries.rowObject.put("requestMessage", cursor.getString(3).toString());
          queries.rowObject.put("deviceId", cursor.getString(4).toString());
          queries.rowObject.put("status", cursor.getString(5).toString());
          queries.rowObject.put("userId", cursor.getString(6).toString());
          queries.rowObject.put("txnCounter", cursor.getString(7).toString());
          queries.rowObject.put("amount", cursor.getString(8).toString());
          queries.rowObject.put("cardNumber", cursor.getString(9).toString());
          queries.rowObject.put("dateTime", cursor.getString(10).toString());
          queries.rowObject.put("batchNumber", cursor.getString(11).toString());
          queries.rowObject.put("billNumber", cursor.getString(12).toString());
          queries.rowObject.put("transactionType", cursor.getString(13).toString());
          queries.rowObject.put("cardType", cursor.getString(14).toString());
          queries.rowObject.put("mid", cursor.getString(15).toString());
          queries.rowObject.put("tid", cursor.getString(16).toString());
          queries.rowObject.put("cardCategory", cursor.getString(17).toString());
          queries.rowObject.put("transactionData", cursor.getString(18).toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      array.put(queries.rowObject);
    }
    c.a.a.a.a_2.Q(cursor, "REquest Array::", array);
    return array;
  }

  public boolean hasDesKey() {
    DatabaseHelper helper = new DatabaseHelper(bluetoothHelper.context);
    return helper.queries.getValue(helper.database, "des") != null;
  }

  public final void continueTransaction(TransactionMessage message) {
    HashMap<String, String> emvData = new LinkedHashMap<>();
    try {
      JSONObject jsonObject = message.json.getJSONObject("emvData");
      Iterator<String> keysItr = jsonObject.keys();
      while (keysItr.hasNext()) {
        String key = keysItr.next();
        String value = jsonObject.getString(key);
        emvData.put(key, value);
      }

    } catch (Exception e) {
      new ErrorReporter(e, " Continue transaction", this);
    }

    String action = message.tag;

    cardReader.handleOutcome(emvData);
  }

  public String getDisplayAmount() {
    if (amount.trim().equals("9000000000")) return "";
    return amount;
  }

  public void setOffline(boolean offline) {
      prefs.edit().putBoolean("isOffline", offline).apply();
  }

  public void handleTransaction() {

    Logger.logDebug("Handle Transaction" + getTransactionMap());
    Logger.logDebug("PostType" + currentState);

    if (!isNetworkConnected()
            && getTransactionMap().get("transactionMode").equals("1")) {
      if (getTransactionMap().containsKey("9F26")
              && getTransactionMap().containsKey("9F27")
              && getTransactionMap().get("9F27") != null
              && getTransactionMap().get("9F26") != null) {

      } else {
        setResultData(
                "Missing 9F26 and 9F27",
                false,
                "MD64",
                getFieldValue("MD64"),
                "NA",
                amount2, null);
        deviceSession.cancelOperation();
        return;
      }
    }

    String serviceCode = getTransactionMap().get("serviceCode");
    String bin = getTransactionMap().get("maskedPAN").substring(0, 6);
    c.a.a.a.a_2.Z("HANDLE TRANSACTion bin ", bin);

    if (!outputListener.isKnownBin(bin)) {
      c.a.a.a.a_2.Z("HANDLE TRANSACTion bin present fail:::::::::::::: handle Transaction", bin);
      setResultData(
              "Bin check",
              false,
              "MD57",
              getFieldValue("MD57"),
              "",
              amount2, null);
      deviceSession.cancelOperation();
      return;
    }
    Logger.logDebug("Service code:::::::::::::: handle Transaction" + serviceCode);
    String transactionMode = getTransactionMap().get("transactionMode");
    Logger.logDebug("serviceCode::: " + serviceCode + " transactionMode:: " + transactionMode);

    if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
      if (!transactionMode.equalsIgnoreCase("2")) {
        postTransaction(currentState);
      } else {
        setResultData(
                "Handle Transaction",
                false,
                "MD55",
                getFieldValue("MD55"),
                transactionMode,
                transactionMode, null);
      }

    } else {
      postTransaction(currentState);
    }
  }

  public String getAmount2() {
    return amount2;
  }

  /**
   * This method get latitude.
   *
   * @return latitude.
   */
  public Float getLatitude() {
    return 19.103075F;
  }

  public String getAuthCode() {
    return authCode;
  }

  public String getBankKey() {
    return bankKey;
  }

  /**
   * Encrypts the request with the offline key enciphered under the temporary key.
   *
   * @param paramString request.
   * @return encrypted request.
   */
  public String encryptRequest(String paramString) {
      return c.f.a.c.e.s.e_2.J(
              c.f.a.c.e.s.e_2.O(
                      bluetoothHelper.getOfflineTempKey(),
                      bluetoothHelper.getOfflineKey()), paramString);
  }

  public void handleQrCode(String content) {
    try {
      Bitmap qrBitmap = createQrBitmap(content);
      JSONObject dataObj = new JSONObject();
      String encryptedData = encodeBitmapToBase64(qrBitmap);

      dataObj.put("message", encryptedData);
      ((PaymentFlow) sessionListener).handleSuccess(dataObj, PosApp.TransactionType.UPI_QR);
    } catch (WriterException writerException) {
      writerException.printStackTrace();
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }
  }

  public String getBillSeq() {
    return billSeq;
  }

  /**
   * This method get longitude.
   *
   * @return longitude.
   */
  public Float getLongitude() {
    return 72.88628F;
  }

  public String buildDesKey(String paramString) {
    return c.f.a.c.e.s.e_2.J("303030303030303030303030303030303030303030303030", paramString);
  }
}
