package app.payment;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.bluetooth.PosController;
import text.ViewUtils;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

// This file holds one section of the PosApplication class: the handling of transaction
// results, the opening of the card reader device, and the saving and posting of
// transactions, both online and offline. Members declared in other sections that this
// section calls:
//   public static PosApplication getInstance(Context context)
//   public void clearKeyBytes()
//   public String getOfflineDeviceId()
//   public Map<String, String> getTransactionMap()
//   public String getFieldValue(String fieldName)
//   public void setPostType(AppContext.FlowStep step)
//   public String getSavedUserName()
//   public boolean isOfflineKeyAvailable()
//   public boolean isNetworkConnected()
//   public boolean isOnline2()
//   public boolean isOffline()
//   public String getTid()
//   public String getMid()
//   public String getBatchNumber2()
//   public final String maskPan(String pan)
//   public boolean isSdCardPresent()
//   public void setCardType(String cardType)
//   public void setResultData(String method, Boolean success, String code, String message, String uid, String amount, JSONObject data)
//   public void setResponseFlag(String method, boolean value)
public class PosApplication extends Application {

    public  String deviceId;//tid + datetime
    public String readerSerial;
    public SessionListener sessionListener;
    public String requestNii;
    public String lastCommand;
    public String binText;
    public String authToken;
    public BluetoothSocket bluetoothSocket;
    public PosController deviceSession;
    public CardTradeHandler deviceState;
    public AppContext.FlowStep postType;
    public Thread workerThread;
    public String deviceModel;
    public  String billSeq;
    public  String field55Data;
    public  String invoiceNumber;
    public boolean initialized = false;
    public String declineMessage = "NA";
    public String connectionMode="NA";
    public boolean busy = false;
    public  String transactionType = "SALE";
    public  String amount2 = "00";
    public  String transactionId = "";
    public  String cardCategory = "";
    public  String cardSeq ="";
    public  String keyIndex ="1";
    public  String cardType = "";
    public  String amountHex = "";
    public  String authCode = "NA";
    public Handler mainHandler2;
    public String keyStatusCheck;
    public String[] allowedCodes;
    public String responseMethodName;
    public String cardPassMsg;
    public Context appContext;
    public SharedPreferences prefs;
    public AppContext qposHelper;
    public TransactionDatabase bluetoothHelper;
    public TransactionCache cacheProvider;
    public TransactionBackup backupWriter;
    public OfflineDataSource offlineDataSource;


    public String getUserId(){
        SharedPreferences sharedPref = prefs;
        String userId = sharedPref.getString("userID", "197");
        return userId;
    }

    /**
     * Entry point for a card transaction result. A tcResult other than "1", including a missing
     * one, takes the decline path and returns early. Every branch sets isSignatureRequired to
     * false before passing the data on.
     */
    public final void handleTransactionResult(TransactionMessage msg)
    {
        JSONObject resultData = msg.data;
        String tcResult = this.getJsonString(resultData, "tcResult");
        String transactionType1 = this.getJsonString(resultData, "transactionType");
        Logger.logDebug("Transaction Type "+transactionType1);
        // Key bytes are cleared before any branch runs, so the decline and success paths both
        // leave them cleared.
        this.clearKeyBytes();
        this.transactionId = this.getJsonString(resultData, "transactionId");

        // getJsonString returns "NA", not null, for a missing key, so an absent tcResult also
        // counts as a decline here.
        if (tcResult == null || !tcResult.equals("1")) {
                    try {
                    resultData = msg.data;

                    resultData.put("isSignatureRequired", false);

                    // An authCode of "3030" replaces the stored declineMessage with a fixed
                    // card-decline text. Any other code falls back to declineMessage, which
                    // defaults to "NA".
                    String message = this.authCode.equals("3030") ? "Transaction declined by card" : this.declineMessage;
                    resultData.put("message", message);
            // The transaction type selects the flow step passed to the listener: PWCB and CBWP
            // keep their own step, and every other type is reported as SALE.
            if("PWCB".equalsIgnoreCase(transactionType1)){
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);

                // sessionListener must be a PaymentFlow here. Any other listener type causes a
                // ClassCastException, which the catch below reports.
                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, AppContext.FlowStep.PWCB);
            }
            else if ("CBWP".equalsIgnoreCase(transactionType1)) {
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);
                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, AppContext.FlowStep.CBWP);
            } else {
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);
                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, AppContext.FlowStep.SALE);
            }
        } catch (Exception ex) {
                    new ErrorReporter(ex, " handleupdatetcc", this);
        }

            return;

        }  //end of declined transaction

        // The direct success path needs an open Bluetooth socket and a tvr value that is present.
        // getJsonString gives "NA" when tvr is missing, which sends the result to the else branch.
        if(this.bluetoothSocket !=null &&  !"NA".equalsIgnoreCase(this.getJsonString(resultData, "tvr")))
        {
            // The socket reference is cleared before the listener is called. A later result on the
            // same session then goes to the else branch instead of this one.
            this.bluetoothSocket=null;
            try{
                    if("PWCB".equalsIgnoreCase(transactionType1)) {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, AppContext.FlowStep.PWCB);
                    }
                    else if("CBWP".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, AppContext.FlowStep.CBWP);

                    }
                    else if("CASH WITHDRAWAL".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, AppContext.FlowStep.CASH_WITHDRAWAL);

                    }
                    else if("BALANCE ENQUIRY".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, AppContext.FlowStep.CASH_WITHDRAWAL);

                    }

                    else
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, AppContext.FlowStep.SALE);
                    }
                    Logger.logInfo("getPostType in updateTcApi:: "+ this.postType);
                } catch (Exception ex) {
                    new ErrorReporter(ex, " handle updatetc", this);
                }

            } else {
                    // USB connections and QPOS or MPOS models do not notify the listener directly.
                    // They post a receipt request through postTransaction instead, and the
                    // listener is reached from that flow.
                    if((this.connectionMode!=null && this.connectionMode.toLowerCase().equals("usb")) || "QPOS".equalsIgnoreCase(this.deviceModel) || "MPOS".equalsIgnoreCase(this.deviceModel)) {

                        // The decline path above has already returned, so tcResult is always "1"
                        // when this check runs.
                        if(tcResult.equals("1")) {

                            this.clearKeyBytes();
                            // transactionId is read again from the same data, so it holds the
                            // value already set at the start of the method.
                            this.transactionId = this.getJsonString(resultData, "transactionId");
                            this.postTransaction(AppContext.FlowStep.TRANSACTION_RECEIPT);


                        } else {
                            Logger.logDebug("Transaction declined");
                        }

                    } else {
                        try{
                            if("PWCB".equalsIgnoreCase(transactionType1)) {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, AppContext.FlowStep.PWCB);
                            }
                            else if("CBWP".equalsIgnoreCase(transactionType1))
                            {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, AppContext.FlowStep.CBWP);
                            }

                            else
                            {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, AppContext.FlowStep.SALE);
                            }
                        } catch (Exception ex) {
                            new ErrorReporter(ex, " handleupdatetc::", this);
                        }

                    }
            }


    }

    /**
     * Encodes the bitmap as PNG, then as Base64. PNG is lossless, so the quality value of 100 has
     * no effect. Base64.DEFAULT adds line breaks to long output.
     */
    public  String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byt = byteArrayOutputStream.toByteArray();


        String encodedImage = Base64.encodeToString(byt, Base64.DEFAULT);
        return encodedImage;
    }
    /**
     * Sends the given step through postTransaction again, using the same network and mode checks
     * as the first attempt.
     */
    public void repost(AppContext.FlowStep postTupe)
    {
        this.postTransaction(postTupe);
    }
    /**
     * Creates a device controller for the given connection mode and attaches the shared trade
     * handler to it.
     */
    public final void openDevice(PosController.ConnectionMode connection) {
        Logger.logDebug("open");
        this.deviceSession = PosController.createController(connection);
        Context context = this.appContext;
        PosApplication posApplication = PosApplication.getInstance(context);
        PosController posController = this.deviceSession;
        // The CardTradeHandler is created only once, from the first controller. Later calls reuse
        // that instance even when a new controller is created.
        if (CardTradeHandler.instance == null) {
            CardTradeHandler.instance = new CardTradeHandler(context, posApplication, posController, null);
        }
        CardTradeHandler dragdroptrade = CardTradeHandler.instance;
        this.deviceState = dragdroptrade;
        // A null controller is reported as result MD38 under the "open" method, and no callback is
        // attached.
        if (this.deviceSession == null) {
            Boolean bool = false;
            this.setResultData("open", bool, "MD38", this.getFieldValue("MD38"),"","", null);
            return;
        } else {
            Context context2 = this.appContext;
            // The controller is initialised and its callback attached before any connect call.
            // Callbacks are delivered on the main looper.
            this.deviceSession.initialize(context2);
            Handler handler = new Handler(Looper.getMainLooper());
            this.deviceSession.attachCallback(handler, this.deviceState);
            // connect is called only when the controller already reports itself as connected.
            // Otherwise the method returns without connecting.
            if (this.deviceSession.isConnected()) {
                this.deviceSession.connect();
                return;
            }
        }
    }

    /**
     * Returns the string for key, or "NA" when the key is absent or cannot be read. Callers
     * compare the result with "NA" rather than null. A null json throws a NullPointerException.
     */
    public  String getJsonString(JSONObject json, String key) {

        String value = "NA";

        try {
            if(json.has(key)){
                value = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return value;
    }

    /**
     * Saves a SALE or VOID in offline mode. The record goes to the transaction database, the cache
     * and, when an SD card is present, the backup. Only the row id from the first store decides
     * whether the result is reported as success or failure.
     */
    public void processOfflineTransaction(String operation, String userId)
    {
        // The failure callbacks in both branches always report the SALE step, including for a
        // void.
        AppContext.FlowStep postTupe = AppContext.FlowStep.SALE;

                Logger.logDebug("REQUEST MSG::::::::::"+this.authToken);
                // A void must refer to an earlier offline record. That record is found by cardSeq
                // (the txnCounter) and the saved user name.
                if(this.transactionType.equalsIgnoreCase("VOID")){



                    String uid = this.deviceId;


                    // "hh" is the 12-hour clock and no AM/PM marker is written, so 01:00 and 13:00
                    // produce the same time text.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String date_time = sdf.format(new Date());
                    System.out.println(date_time);
                    String cardNumber = "";
                    String txnCounter = this.cardSeq;
                    TransactionDatabase transactionDatabase = this.bluetoothHelper;

                    String username = null;
                    username = this.getSavedUserName();

                    // Looks up the stored offline transaction that the void refers to
                    OfflineDataSource dataSource = new OfflineDataSource(transactionDatabase.context);
                    OfflineDataHelper dataHelper = dataSource.helper;
                    SQLiteDatabase database = dataSource.database;
                    Logger.logDebug("getOfflineVoidData txnCounter::::::::" + txnCounter);
                    dataHelper.resultJson = new JSONObject();
                    // Both values are escaped as SQL literals. String.valueOf turns a null user
                    // name into the text "null", which matches no stored name.
                    String query = "SELECT * FROM OFFLINEDataTable WHERE txnCounter = " + DatabaseUtils.sqlEscapeString(String.valueOf(txnCounter))
                            + " AND " + "username" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(username)) + ";";
                    Cursor cursor = ViewUtils.queryWithLog("Select Query Internal Database", query, database, query, null);
                    Logger.logDebug("Cursur Count" + cursor.getCount());
                    // Only the first matching row is used. The column indices 7 to 18 depend on
                    // the column order of OFFLINEDataTable.
                    if (cursor.moveToNext()) {
                        try {
                            Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                                    + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                            dataHelper.resultJson.put("txnCounter", cursor.getString(7).toString());
                            dataHelper.resultJson.put("amount", cursor.getString(8).toString());
                            dataHelper.resultJson.put("cardNumber", cursor.getString(9).toString());
                            dataHelper.resultJson.put("batchNumber", cursor.getString(11).toString());
                            dataHelper.resultJson.put("transactionType", cursor.getString(13).toString());
                            dataHelper.resultJson.put("cardType", cursor.getString(14).toString());
                            dataHelper.resultJson.put("mid", cursor.getString(15).toString());
                            dataHelper.resultJson.put("tid", cursor.getString(16).toString());
                            dataHelper.resultJson.put("cardCategory", cursor.getString(17).toString());
                            dataHelper.resultJson.put("transactionData", cursor.getString(18).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject offlineVoidData = dataHelper.resultJson;


                    // An empty resultJson means no row matched the txnCounter and user name. This
                    // is reported as MD61.
                    if(offlineVoidData.length()==0){
                        this.setResponseFlag("Offline void", false);
                        this.setResultData("Offline "+ this.transactionType, false, "MD61", "No transaction found for given transaction id", "NA", "NA", null);
                        this.deviceSession.connect();
                    } else {
                        try {
                            String amount = offlineVoidData.getString("amount");
                            // The void is stored with a negative amount by putting a minus sign in
                            // front of the original text. For example, "150.00" becomes "-150.00".
                            this.amount2 = "-"+amount;
                            cardNumber = offlineVoidData.getString("cardNumber");
                            this.setCardType(offlineVoidData.getString("cardType"));
                            this.cardCategory = offlineVoidData.getString("cardCategory");
                            // amountHex takes the original record's transactionData, so the void
                            // carries the same transaction data as the sale it reverses.
                            this.amountHex = offlineVoidData.getString("transactionData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The bill number is the bill sequence and the uid (tid plus milliseconds)
                        // joined by a colon. For example, sequence "12" and uid
                        // "T10011700000000000" give "12:T10011700000000000".
                        String offlineBillNumber =billSeq+":"+uid;

                        long id = this.bluetoothHelper.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(),userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                        this.cacheProvider.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(), userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                        if(this.isSdCardPresent()){
                            this.backupWriter.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(), userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                        }
                        // A row id of 0 or less from the first store is treated as a failed save,
                        // even when the cache and backup writes went through.
                        if(id > 0)
                        {String amount2="";
                            amount2 = this.amount2;

                            JSONObject resultData2 = new JSONObject();
                            try {
                                resultData2.put("result", "success");
                                resultData2.put("merchantCode",this.getMid());
                                resultData2.put("uid",uid);
                                resultData2.put("rrn","NA");
                                resultData2.put("apprCode", "NA");
                                resultData2.put("terminalId",this.getTid());
                                resultData2.put("cardNumber",cardNumber);
                                resultData2.put("dateTime", date_time);
                                resultData2.put("expiryDate", "**/**");
                                resultData2.put("cardType", this.cardType);
                                resultData2.put("invoiceNumber", this.invoiceNumber);

                                resultData2.put("batchNumber", this.getBatchNumber2());
                                resultData2.put("amount", this.amount2);
                                resultData2.put("billNumber", this.billSeq+":"+uid);
                                resultData2.put("cardCategory", this.cardCategory);
                                resultData2.put("transactionData", this.amountHex);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String responseMessage = "Offline record saved successfully";
                            this.setResultData("Offline void", true, "NA", responseMessage, uid, amount2, resultData2);
                            Logger.logDebug(responseMessage);
                        }
                        else
                        {
                            String responseMessage;
                            responseMessage = "Failed to save offline data";
                            JSONObject resultData = new JSONObject();
                            try {
                                resultData.put("result", "failed");
                                resultData.put("message", responseMessage);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                            paymentFlow.handleFailure( resultData, postTupe);

                            // The failure message is also posted to the main handler so it can be
                            // shown to the user.
                            this.mainHandler2.post(new MessageRunnable(this, responseMessage));
                        }
                    }
                    // The device session is connected again at the end of each offline path, so
                    // the reader can take the next card.
                    this.deviceSession.connect();


                } else {


                    String uid = this.deviceId;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String date_time = sdf.format(new Date());
                    System.out.println(date_time);
                    String cardNumber;
                    // maskedPAN is stored as given when it already contains "*". Otherwise it is
                    // masked first. A missing value is stored as an empty card number.
                    if (this.getTransactionMap().get("maskedPAN") != null) {
                        cardNumber = this.getTransactionMap().get("maskedPAN");
                        if(!cardNumber.contains("*")){
                            cardNumber = maskPan(cardNumber);
                            ViewUtils.logValue("Card digits:::::", cardNumber);
                        }
                    } else {
                        cardNumber = "";
                    }


                    String offlineBillNumber =billSeq+":"+uid;

                    long id = this.bluetoothHelper.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(), userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                    this.cacheProvider.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(), userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                    if(this.isSdCardPresent()){
                        this.backupWriter.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(), userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
                    }
                    if(id > 0)
                    {String amount2="";
                        amount2 = this.amount2;

                        JSONObject resultData2 = new JSONObject();
                        try {
                            resultData2.put("result", "success");
                            resultData2.put("merchantCode",this.getMid());
                            resultData2.put("uid",uid);
                            resultData2.put("rrn","NA");
                            resultData2.put("apprCode", "NA");
                            resultData2.put("terminalId",this.getTid());
                            resultData2.put("cardNumber",cardNumber);
                            resultData2.put("dateTime", date_time);
                            resultData2.put("expiryDate", "**/**");
                            resultData2.put("cardType", this.cardType);
                            resultData2.put("invoiceNumber", this.invoiceNumber);

                            resultData2.put("batchNumber", this.getBatchNumber2());
                            resultData2.put("amount", this.amount2);
                            resultData2.put("billNumber", this.billSeq+":"+uid);
                            resultData2.put("cardCategory", this.cardCategory);
                            resultData2.put("transactionData", this.amountHex);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String responseMessage = "Offline record saved successfully";
                        this.setResultData("Offline " + this.transactionType, true, "NA", responseMessage, uid, amount2, resultData2);
                        Logger.logDebug(responseMessage);
                    }
                    else
                    {
                        String responseMessage;
                        responseMessage = "Failed to save offline data";
                        JSONObject resultData = new JSONObject();
                        try {
                            resultData.put("result", "failed");
                            resultData.put("message", responseMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleFailure(resultData, postTupe);

                        this.mainHandler2.post(new MessageRunnable(this, responseMessage));
                    }
                    this.deviceSession.connect();


                }


    }


    /**
     * Sends a flow step through the network, mode and offline-key checks. The post type is
     * recorded first, so later steps can read it.
     */
    public void postTransaction(AppContext.FlowStep postType) {


        this.setPostType(postType);
        Logger.logDebug(" POST TYPE "+ postType);
        if(this.isNetworkConnected()) {
            // When online, every step goes straight to the flow.
            if(this.isOnline2()) {
                this.qposHelper.startFlow(postType);
            } else if (this.isOffline()) {

                // When offline but with a network, only sign-in, key, handshake, sync and
                // offline-post steps may run. Payment steps are refused with MD65.
                if(postType == AppContext.FlowStep.SIGN_IN || postType == AppContext.FlowStep.FETCH_OFFLINE_KEY || postType == AppContext.FlowStep.HAND_SHAKE ||
                        postType == AppContext.FlowStep.INITIALIZATION_FETCH_OFFLINE_KEY || postType == AppContext.FlowStep.OFFLINE_SIGN_IN ||
                        postType == AppContext.FlowStep.INITIALIZATION_HAND_SHAKE || postType == AppContext.FlowStep.KEY_SYNC ||
                        postType == AppContext.FlowStep.KEY_SYN_SIGN_IN || postType == AppContext.FlowStep.OFFLINE_POST || postType == AppContext.FlowStep.KEY_SYNC_OFFLINE) {
                    this.qposHelper.startFlow(postType);

                } else {
                    this.setResultData("Post", false, "MD65", "Could not perform transaction in online mode", "00","00", null);
                }
            } else {
                // A mode that is neither online nor offline also passes every step straight to the
                // flow.
                this.qposHelper.startFlow(postType);
            }


        } else {
            // Without a network, only SALE and VOID may run, and only in offline mode with an
            // offline key available. Any other case gives MD65 or MD17.
            if(this.isOffline() && this.isOfflineKeyAvailable()) {
                if(postType == AppContext.FlowStep.SALE || postType == AppContext.FlowStep.VOID){



                    long milliseconds = new Date().getTime();
                    System.out.println("Time in Milliseconds: " + milliseconds);


                    // The offline uid is the tid followed by the current epoch milliseconds. For
                    // example, "T1001" and 1700000000000 give "T10011700000000000". Two
                    // transactions in the same millisecond get the same uid.
                    this.deviceId = this.getTid()+String.valueOf(milliseconds);

                    this.qposHelper.startFlow(postType);

                } else {
                    this.setResultData("Post", false, "MD65", "Could not perform transaction in offline mode", "NA", "00", null);
                }
            } else {
                this.setResultData("post", false, "MD17", this.getFieldValue("MD17"),"","",null);
            }

        }

    }


}
