/*
 * Runs a card payment from reader to host and back, keeping all of its state in this one object.
 * Android handlers run reader steps by message code, handleTransaction checks the card before
 * postTransaction hands a request to qposHelper.startFlow, and handleResponse or
 * handleTransactionResult2 route the reply by request type. Outcomes reach the app in two ways:
 * setResultData posts code 1013 so commandController.onResult runs on the handler, and other paths
 * call handleSuccess or handleFailure on sessionListener cast to PaymentFlow. Offline transactions
 * go to up to three SQLite stores, which comparePostedData checks for agreement before posting.
 * Login and mode flags live in preferences.
 */
package app.payment;

import app.connectivity.NetworkUtils;

import app.helpers.ViewUtils;
import app.bluetooth.PosViewUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import app.bluetooth.PosController;
import app.bluetooth.PosLog;
import app.bluetooth.BaseDevice;
import app.bluetooth.DebugLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import javax.crypto.SecretKey;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import javax.crypto.KeyGenerator;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import android.database.DatabaseUtils;
import java.io.FileWriter;
import android.util.Base64;
import java.io.ByteArrayOutputStream;
import android.preference.PreferenceManager;
import android.provider.Settings;
import javax.crypto.Cipher;

/**
 * The payment SDK's controller: session and keys, the reader state machine, host requests and
 * replies, offline storage and the result handed to the app.
 */
public class PosApplication {


    /**
     * Transport used to reach the reader; in the shown code only mainHandler's message 2 assigns a
     * value to connectionType, and that value is UART.
     */
    public enum ConnectionType {
        BLUETOOTH,
        AUDIO,
        UART,
        USB,
        OTG,
        BLUETOOTH_BLE
    }

    public static PosApplication instance;

    /**
     * Receives status texts from sendCommand and the finished PendingTxn from the 1013 handler's
     * onResult call. sendCommand checks it for null, but the 1013 branch calls it directly, so it
     * must be set before any result is delivered.
     */
    public Marker commandController;
    /**
     * The latest outcome, rebuilt from scratch by every setResultData call. reset() sets it to
     * null, and the 1013 handler logs its reason before handing it to commandController.
     */
    public PendingTxn resultData;
    /**
     * Message texts looked up by getFieldValue, which maps key MDn to index n-1. It has to be
     * filled before any failure path runs, because getFieldValue reads its length first.
     */
    public String[] fieldValues;
    /**
     * When true, setResultData writes transType CARD_DETAILS into the result JSON instead of
     * currentState. The 1013 handler sets it back to false once the result is delivered.
     */
    public boolean cardDetailsMode;
    public StringBuilder logBuffer;
    public FrameLayout frameLayout;
    public String[] commandList;
    public String label;
    public String cardRef;
    public String invoiceNumber;
    public String errorText;
    public String billSeq;
    public HashMap<String, String> extraParams;
    public String merchantName;
    public String bankKey;
    public String passwordHex;
    public String baseUrl;
    /**
     * Each entry is a four-character tag followed by its value, hex or, for two tags, plain text.
     * Message 1701 removes duplicates from this very list and encodes the rest as TLV for the
     * reader.
     */
    public ArrayList<String> emvAppList;
    /**
     * Read with errorText in handleTransactionResult2: when this is set and errorText is blank, a
     * failed financial reply is treated as a timeout (MD42) and the reader is reset.
     */
    public boolean pinRequired;

  /**
   * Its typeId decides balance-enquiry handling (value 29) in several reply paths and is copied
   * into the transaction map as transactionTypeId. It must be set before setTransactionMap or any
   * of those paths run.
   */
  public PaymentMode outputListener;
  /**
   * The latest host reply, stored by handleResponse and handleTransactionResult2. Later steps read
   * connection.json: handleUpdateTc reads responseCode from it, and sendTransactionResult reports
   * it as the success payload.
   */
  public TransactionMessage connection;
    /**
     * In handleTransactionResult, a non-null value together with a tvr other than NA selects the
     * direct-success branch. That branch clears this field first, so it is taken once per
     * assignment.
     */
    public BluetoothSocket bluetoothSocket;
    public String devicePath;
    public JSONObject emvJson;
    public PosController deviceSession;
  /**
   * Internal offline store. It holds the session, main, offline and storage keys as well as
   * offline transaction rows, and its context opens the UpdateTcStore databases used throughout
   * this class.
   */
  public OfflineDataStore bluetoothHelper;
  /**
   * Returned by getMobileNumber; isValidPhone requires it to be exactly 10 characters long.
   */
  public String cardNumberStr = "";
    public boolean connected;
    public ConnectionType connectionType;
    public String lastMessage;
    /**
     * When true, setTransactionMap discards the reader's map and keeps only tcResult=1.
     * handleUpdateTc and the reprint and invoice failure path set it back to false.
     */
    public boolean offlineMode;
    public UsbDevice usbDevice;
    public String authCode2;
  public JSONObject responseJson2 = new JSONObject();
    /**
     * Set by setPostType each time postTransaction runs, so it names the most recent request.
     * handleResponse itself dispatches on qposHelper.type, not on this field.
     */
    public PosApp.TransactionType postType;
    public Thread workerThread;
    public String deviceId;
    public String authKey;
  /**
   * Enum counterpart of transactionType, kept in step by setTransactionType. handleTransaction
   * posts with it, and setResultData writes it into the result JSON as transType.
   */
  public PosApp.TransactionType currentState;
    public String deviceModel;
    public String lastAmount;
    public String sdMessage;
    /**
     * Set from the sign-in reply's debitOnlySale field; it is true only when that field is the
     * string 1.
     */
    public boolean debitOnlySale;
    /**
     * checkLogin removes the stored session id once while this is true and then clears it.
     */
    public boolean initialized = false;
    /**
     * Shown amount. getDisplayAmount returns an empty string for the value 9000000000, and the
     * three customer-contact getters near the end also return this field.
     */
    public String amount = "NA";
    public String connectionMode = "NA";
    public String declineMessage = "NA";
    public boolean busy = false;
    /**
     * String form of the current type. It is compared case-insensitively with values such as PWCB,
     * CBWP, CASH_WITHDRAWAL, VOID and sale to choose how a result is reported.
     */
    public String transactionType = "SALE";
    public boolean manualPosting = false;
    /**
     * The amount string placed into results and into QR tag 54. Message 8003 parses it as a float
     * and compares it with 2000, and an offline void stores it with a leading minus sign.
     */
    public String amount2 = "00";
    public String cardCategory = "";
    public String cardSeq = "";
    public String encryptedKey = "";
    public JSONObject responseJson = new JSONObject();
    public JSONArray tlvArray = new JSONArray();
    public JSONArray receiptItems = new JSONArray();
    public JSONObject requestJson = new JSONObject();
    /**
     * Set through setMode during sign-in. It becomes 2 when the stored and host BIN versions match
     * and the BIN file holds over 1 KB, and 1 otherwise.
     */
    public String keyIndex = "1";
    public boolean reversal = false;
    public boolean authorized = false;
    public boolean online = false;
    public String panData = "";
    public String tidText = "";
    public String midText = "";
    public String expiryDate = "";
    public String countryCode = "356";
    public String acquirerCode = "";
    public String cardType = "";
    public String amountHex = "";
    public Map<String, String> tagValues = new HashMap<>();
    /**
     * Key bytes that clearKeyBytes drops before each result is handled.
     */
    public byte[] cipherData = null;
    /**
     * When this equals 3030, a declined result carries the fixed card-declined text instead of
     * declineMessage.
     */
    public String authCode = "NA";
    public String configData = "";
    /**
     * Created without a looper, so it runs on the looper of the thread that builds this object.
     * serialHandler forwards every code it receives to this handler.
     */
    public Handler mainHandler;
    /**
     * Main-looper handler. Code 2 passes lastMessage to PosApp.holder.onEvent, and
     * processOfflineTransaction posts a MessageRunnable here when saving an offline record fails.
     */
    public Handler mainHandler3;
    public String binText;
    public String[] allowedCodes;
    public String authToken;
    public String deviceSerial;
    public String statusCode;
    public SecretKey aesKey;
    /**
     * Delivery latch for results. The 1013 handler hands over resultData only while this is false
     * and then sets it to true, so later results are held back until setResponseFlag(..., false)
     * is called.
     */
    public boolean dukptReady;
    /**
     * Runs the reader steps by message code, posted through sendHandlerMessage. Like mainHandler
     * it uses the constructing thread's looper, so that thread must have one.
     */
    public Handler commandHandler;
    /**
     * showOptions parses this value as the option buttons' text colour, adding a leading # when it
     * is missing; the constructor sets six zeros.
     */
    public String defaultPin;
    /**
     * Message 8003 queries the reader for TLV data only while this is null. With the constructor's
     * empty string, 8003 takes the other branch and uses this text instead.
     */
    public String nfcBatchData;
    public String lastCommand;
    public boolean reqripple;
    /**
     * Returned alike by getStage, getExtraAmount and getCashbackAmount; the constructor sets it to
     * 0.
     */
    public String stage;
  public String transactionId = "";
    public Context appContext;
    public SharedPreferences prefs;
    public TelephonyManager telephonyManager;
  /**
   * The PosApp holder that sends requests through startFlow. Its currentStep and type fields tell
   * the reply handlers which request a reply answers, and handleUpdateTc replaces it with
   * PosApp.defaultFlow.
   */
  public PosApp qposHelper;
    public OfflineStore cacheProvider;
    public CardSession cardReader;
    /**
     * Created in the constructor only when isSdCardPresent is true at that moment; each later use
     * is guarded by a fresh isSdCardPresent call.
     */
    public ExternalOfflineStore backupWriter;
    public HashMap<String, Bitmap> bitmapCache;
  /**
   * Update-TC store counted by startTcService, which starts TcUpdateService when rows are waiting.
   */
  public UpdateTcStore deviceHelper;

    /**
     * Builds the handlers and default values, then the preferences, telephony and store objects.
     * It also links itself into PosApp.holder so the flow object can call back; getInstance is the
     * usual way to reach it.
     */
    public PosApplication(Context context) {
        new SimpleDateFormat("dd-MM-yyyy:HH:mm:ss");
        // Code 2 moves the reader to UART. It opens a new controller, points it at a fixed serial
        // device path, and reports connected or disconnected depending on whether open() succeeds.
        mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        PowerManager powerManager = (PowerManager) appContext
                                .getSystemService(Context.POWER_SERVICE);
                        break;
                    case 1:
                        DebugLog.write("4D 00 06 21 10 00 0A 00 00 70");
                        break;

                    case 2:
                        DebugLog.write("4D 00 06 21 10 00 0A 00 00 70");
                        // openDevice replaces deviceSession, so the session read just below is the
                        // newly created one.
                        openDevice(PosController.CommunicationMode.UART);
                        Logger.logDebug("+++++++UART");
                        connectionType = ConnectionType.UART;
                        devicePath = "/dev/ttyMT0";
                        PosController session = deviceSession;
                        session.devicePath = "/dev/ttyMT0";
                        session.device.setDeviceAddress("/dev/ttyMT0");
                        BaseDevice device = session.device;
                        // The assignment inside the condition records open()'s result in
                        // session.opened. With no device object, open is skipped and the
                        // disconnect path runs.
                        if (device != null && (session.opened = device.open())) {
                            session.onDeviceConnected();
                        } else {
                            session.onDeviceDisconnected();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        mainHandler3 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 2:
                        try {
                            // lastMessage must hold the event text before code 2 is posted here; a
                            // JSONException from onEvent is only printed.
                            PosApp.holder.onEvent(lastMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 2:
                        try {
                            handleDecryptResponse(PosApplication.this, lastMessage);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Used as the tag id of failure results in handleTransactionResult2 and in the
        // initialization failures of the key-sync sign-in cases.
        binText = "MD23";
        allowedCodes = new String[]{"00", "01", "02", "04", "06", "08", "26", "27", "28", "52", "53", "54", "58", "59", "60", "61", "62", "63"};
        authToken = "";
        new Handler();
        deviceSerial = "";
        statusCode = "0";
        aesKey = null;
        dukptReady = false;

        commandHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1701: {
                        // Sends the de-duplicated EMV application list to the reader as TLV data
                        PosController session = deviceSession;
                        PosController.EmvOperation operation = PosController.EmvOperation.update;
                        ArrayList<String> list = emvAppList;
                        // canUpdate(1) gates the whole update; when it is false nothing is sent
                        // and emvAppData keeps its previous value.
                        if (session.canUpdate(1)) {
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // Removes duplicates in place, keeping the first occurrence. The inner
                            // loop runs from the end down to i+1, so a removal never shifts an
                            // index still to be visited. Example: [A, B, A] becomes [A, B].
                            for (int i = 0; i < list.size(); i++) {
                                for (int j = list.size() - 1; j > i; j--) {
                                    if (list.get(i).equals(list.get(j))) {
                                        list.remove(j);
                                    }
                                }
                            }
                            session.emvAppData = "";
                            String appData = "";
                            if (list.size() > 0) {
                                int size = list.size();
                                String[] lengths = new String[size];
                                for (int i = 0; i < size; i++) {
                                    // Each entry must be at least four characters. An odd-length
                                    // value gets a leading zero so it fills whole bytes; for
                                    // example 9F1A356 becomes tag 9F1A with value 0356.
                                    String tag = list.get(i).substring(0, 4);
                                    String value = list.get(i).substring(4, list.get(i).length());
                                    if (value.length() % 2 == 1) {
                                        value = "0" + value;
                                    }
                                    if (tag.equals("9F16") || tag.equals("9F4E")) {
                                        // these tags carry text: hex-encode and left-pad to 30 digits
                                        char[] chars = value.toCharArray();
                                        StringBuffer buffer = new StringBuffer();
                                        for (int j = 0; j < chars.length; j++) {
                                            buffer.append(Integer.toHexString(chars[j]));
                                        }
                                        value = buffer.toString();
                                        // Example: text AB becomes hex 4142, four digits, so 26
                                        // zeros are prepended to make 30 digits. Results already
                                        // 30 digits or longer are left as they are.
                                        int length = value.length();
                                        if (length < 30) {
                                            for (int j = 0; j < 30 - length; j++) {
                                                value = "0" + value;
                                            }
                                        }
                                    }
                                    // The length is the byte count, half the hex digits, written
                                    // as even-width hex. A 30-digit value gives 15, which is f and
                                    // becomes 0f.
                                    lengths[i] = Integer.toHexString(value.length() / 2);
                                    if (lengths[i].length() % 2 == 1) {
                                        lengths[i] = "0" + lengths[i];
                                    }
                                    // Entries are joined as tag, length and value with no
                                    // separator. The string replaces emvAppData only after the
                                    // loop, just before runCommand sends it.
                                    appData = appData + tag + lengths[i] + value;
                                    PosLog.debug("app data:" + appData);
                                }
                            }
                            session.emvOperation = operation;
                            session.emvAppData = appData;
                            PosLog.debug("data====" + session.emvAppData);
                            session.runCommand(PosController.BusinessMode.BusinessMode_UPDATE_EmvAPP);
                        }
                        break;
                    }

                    // Collects the reader's TLV result, sets the transaction mode and POS entry
                    // mode from the cryptogram tags and the AIP, then stores the map and continues
                    // through handleValidTransaction.
                    case 8003: {
                        try {
                            // Sleeps 200 ms on the handler's thread before reading, which holds
                            // back every other queued message for that time.
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // content is the live transactionMap object, not a copy, so every put
                        // below changes the current map even before setTransactionMap copies it.
                        Map<String, String> content = getTransactionMap();

                        String batch;
                        if (nfcBatchData == null) {
                            // The whole TLV string is kept under key h and is also split into
                            // tag/value entries; a failure while splitting is only printed.
                            Hashtable<String, String> nfcData = deviceSession.receiveTlv(1, 0, "");
                            Logger.logDebug("nfc batchdata: " + nfcData);
                            String tlvBatch = "\nNFCbatchData: " + nfcData.get("tlv");
                            content.put("h", nfcData.get("tlv"));
                            try {
                                for (StringPair pair : NetworkUtils.splitTlv(nfcData.get("tlv"))) content.put(pair.first, pair.second);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A 9F26 longer than 10 characters together with a 9F27 longer than 1
                            // selects mode 7 and POS entry 07; anything else gives mode 6 and 06.
                            // Example: a 16-digit 9F26 and 9F27 80 give mode 7.
                            if (content.get("9F26") != null && content.get("9F27") != null
                                    && content.get("9F26").length() > 10 && content.get("9F27").length() > 1) {
                                batch = tlvBatch + "transactionMode" + ": " + "7" + "\n";
                                content.put("terminalTxnResult", "1");
                                content.put("transactionMode", "7");
                                content.put("9F39", "07");
                            } else {
                                batch = tlvBatch + "transactionMode" + ": " + "6" + "\n";
                                content.put("terminalTxnResult", "0");
                                content.put("transactionMode", "6");
                                content.put("9F39", "06");
                            }

                            String aip = content.get("82");
                            String posEntry = content.get("9F39");
                            if (aip != null && !aip.equals("") && posEntry != null && !posEntry.equals("")) {
                                // The second and third hex characters of tag 82 are parsed as
                                // hex and written as an 8-digit binary string.
                                String aip2 = Integer.toBinaryString(0x100 | Integer.parseInt(aip.substring(2, 4), 16)).substring(1);
                                // Mode 7 is forced when the leading bit of that byte is set or the
                                // entry mode is 07. Example: tag 82 value 1980 gives byte 80,
                                // binary 10000000, leading bit 1.
                                if (aip2.substring(0, 1).equals("1") || posEntry.equals("07")) {
                                    content.put("transactionMode", "7");
                                    // In mode 7, a 9F34 starting 4203 with amount2 above 2000 asks
                                    // for a PIN through message 1006 and returns before the map is
                                    // stored or posted.
                                    if (content.get("9F34").startsWith("4203") && Float.parseFloat(amount2) > 2000.0F) {
                                        sendHandlerMessage(1006);
                                        return;
                                    }
                                }
                            } else {
                                content.put("transactionMode", "6");
                            }
                        } else {
                            // When nfcBatchData is set, the reader is not queried; only the batch
                            // text is built and the current map is used unchanged.
                            batch = "\nNFCbatchData: " + nfcBatchData;
                        }

                        String track2 = content.get("57") == null ? "" : content.get("57");
                        String emv = content.get("9F6B") == null ? "" : content.get("9F6B");
                        if (track2.equals("") && emv.equals("")) {
                            String.valueOf(batch);
                        } else {
                            String.valueOf(batch);
                        }
                        Logger.logDebug("Content::::::::::" + getTransactionMap() + "\n----" + getTransactionMap().get("transactionMode"));
                        // setTransactionMap copies content into a new map and adds
                        // transactionTypeId (in offline mode it keeps only tcResult=1).
                        // handleValidTransaction then checks BIN and service code.
                        setTransactionMap(content);
                        getTransactionMap();
                        handleValidTransaction();
                        break;
                    }

                    case 1002: {
                        PosController session = deviceSession;
                        String path = deviceAddress;
                        BaseDevice device = session.device;
                        // With no device object the start is skipped without any message to the
                        // app.
                        if (device == null) {
                            break;
                        }
                        session.tradeStopped = false;
                        // The device mode and status are reset before the transaction starts. The
                        // value 25 is passed with the reader's Bluetooth address.
                        device.mode = 1;
                        device.status = 0;
                        session.startTransaction(true, 25, path);
                        break;
                    }
                    // Starts a 30-second timeout on the reader session.
                    case 1003:
                        deviceSession.startTimeout(30);
                        break;

                    // Stamps the terminal time as yyyyMMddHHmmss and asks the reader for a PIN.
                    // The length check rejects times over 24 characters, and this format gives 14.
                    case 1004: {
                        String timeout4p = (new SimpleDateFormat("yyyyMMddHHmmss")).format(Calendar.getInstance().getTime());
                        PosController session = deviceSession;
                        if (!session.isReady()) {
                            break;
                        }
                        session.terminalTime = timeout4p;
                        if (timeout4p != null && !"".equals(timeout4p) && session.terminalTime.length() > 24) {
                            session.onError(PosController.ErrorCode.INPUT_OUT_OF_RANGE);
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_PIN);
                        break;
                    }
                    // Messages 1005 and 1006 do the same work: they show Enter PIN and ask the
                    // reader for PIN input with the masked PAN. Message 8003 sends 1006 for
                    // high-amount mode-7 reads.
                    case 1005:
                        sendCommand("Enter PIN..");
                        Logger.logDebug("1005--getTransactionMap().get(maskedPAN)::::::::::" + getTransactionMap().get("maskedPAN"));
                        deviceSession.requestInput(1, 0, 10, "PLS INPUT PIN", getTransactionMap().get("maskedPAN"), "", 30);
                        break;
                    case 1006:
                        Logger.logDebug("1006--getTransactionMap().get(maskedPAN)::::::::::" + getTransactionMap().get("maskedPAN"));
                        sendCommand("Enter PIN..");
                        deviceSession.requestInput(1, 0, 10, "PLS INPUT PIN", getTransactionMap().get("maskedPAN"), "", 30);
                        break;

                    // Shows frameLayout for the signature, so the app must have set it first.
                    case 1011:
                        sendCommand("Signature Required.");
                        frameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1012:
                        sendCommand("Processing...");
                        break;

                    // setResultData ends by posting this code, so the result reaches
                    // commandController on the handler's thread rather than on the caller's.
                    case 1013:
                        Logger.logInfo(dukptReady + "--setObjectOfResultData ::: resultData.getReason*******************" + resultData.reason);
                        if (!dukptReady) {
                            setResponseFlag("1013", true);
                            cardDetailsMode = false;
                            commandController.onResult(resultData);
                        }
                        break;
                    // Asks the reader for the card number when the session is ready; otherwise
                    // does nothing.
                    case 1014: {
                        PosController session = deviceSession;
                        if (!session.isReady()) {
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_POS_CARDNO);
                        break;
                    }

                    // Allows swipe, tap or insert and starts a 30-second wait. The
                    // cashback-enquiry reply in handleResponse sends this code to begin the card
                    // read.
                    case 1020:
                        deviceSession.setSwipeMode(PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE);
                        deviceSession.startWaitTimer(30);

                        break;

                    case 1021: {
                        PosController session = deviceSession;
                        PosLog.info("QPOSService getQposId");
                        // commandType is set before the ready check, so it stays at 5 even when
                        // the request is skipped.
                        session.commandType = 5;
                        if (!session.isReady()) {
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_POS_ID);
                        break;
                    }
                    // Requests the chip's EMV data with a fresh terminal time and fixed search and
                    // message values; skipped while the session is not ready.
                    case 1022: {
                        String timeout1 = (new SimpleDateFormat("yyyyMMddHHmmss")).format(Calendar.getInstance().getTime());
                        PosController session = deviceSession;
                        if (!session.isReady()) {
                            break;
                        }
                        session.searchFlag = "123";
                        session.terminalTime = timeout1;
                        session.emvMessage = "04";
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_ICC_EMV_DATA);
                        break;
                    }
                    // Allows insert only and starts a 60-second timeout.
                    case 1023:
                        deviceSession.setSwipeMode(PosController.SwipeMode.SWIPE_INSERT_CARD);
                        deviceSession.startTimeout(60);

                        break;
                    default:
                        break;

                }
            }


        };

        defaultPin = "000000";
        nfcBatchData = "";
        lastCommand = "";
        reqripple = false;
        stage = "0";
        transactionId = "";

        appContext = context;
        // Login time, mode flags, tid, mid, user name and session id all live in this private
        // preferences file.
        prefs = context.getSharedPreferences("com.mosambee.mpos", Context.MODE_PRIVATE);
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // PosApp.holder must already exist; it receives this object and the context so the flow
        // can reach back here.
        PosApp holder = PosApp.holder;
        qposHelper = holder;
        holder.application = this;
        holder.context = appContext;
        BluetoothAdapter.getDefaultAdapter();
        cacheProvider = new OfflineStore(appContext);
        bluetoothHelper = new OfflineDataStore(appContext);
        // databaseHelper and deviceHelper are two separate UpdateTcStore objects on the same
        // context: handleUpdateTc inserts through the first, and startTcService counts through the
        // second.
        databaseHelper = new UpdateTcStore(appContext);
        if (isSdCardPresent()) {
            backupWriter = new ExternalOfflineStore(appContext);
        }
        bitmapCache = new HashMap<>(2);
        deviceHelper = new UpdateTcStore(appContext);
    }

    /**
     * Hex of data's bytes in the platform charset, uppercase, two digits per byte with the high
     * nibble first. Example: A (0x41) gives 41, and on Android, whose default is UTF-8, é gives
     * C3A9.
     */
    public static String stringToHex(String data) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        byte[] bs = data.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xf0 before the shift removes the sign extension of a negative byte:
            // 0xE9 gives 14, written E.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(digits[bit]);
            bit = bs[i] & 0x0f;
            sb.append(digits[bit]);
        }
        return sb.toString();
    }

  /**
   * Shared instance created lazily by getInstance.
   */
  public static PosApplication qpos;

  public String[] menuOptions;
  /**
   * Rebuilt by handleUpdateTc for each request it queues.
   */
  public StringBuilder updateTcRequest;
  /**
   * Cast to PaymentFlow wherever a result is reported, so it must be a PaymentFlow.
   */
  public SessionListener sessionListener;
  public String terminalSerial;
  public String sessionToken;
  public String lastError;
  public String batchNumber;
  public String referenceNumber;

  /**
   * The current card's tags and flags. setTransactionMap replaces it with a fresh map, and reset()
   * clears it in place.
   */
  public Map<String, String> transactionMap = new HashMap<>();
  public AppDatabase keyManager;
  public UpdateTcStore databaseHelper;

  public boolean cashbackEnabled;

  /**
   * SHA-256 of data's default-charset bytes as 64 lowercase hex digits; throws
   * NoSuchAlgorithmException when the algorithm is missing.
   */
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
      // Each byte is written as two digits, with a zero added below 16: 0x0a gives 0a.
      if (hex.length() == 1) hexString.append('0');
      hexString.append(hex);
    }
    return hexString.toString();
  }

  /**
   * Lazily creates the shared instance in qpos. The context of the first call is kept and later
   * contexts are ignored.
   */
  public static PosApplication getInstance(Context context) {
    if (qpos == null) {
      qpos = new PosApplication(context);
    }
    return qpos;
  }

  /**
   * Decrypts obj with the internal store's session key and parses it as JSON. Returns true only
   * when its result field maps to SUCCESS or DA through TransactionMessage.fromCode; a decrypt or
   * parse failure is printed and gives false.
   */
  public static boolean handleDecryptResponse(PosApplication application, String obj) {
    String result = null;
    JSONObject data = null;
    try {
      String decrypted = NetworkUtils.decryptValue(application.bluetoothHelper.getSessionKey(), obj);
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

  /**
   * Fills PaymentFlow.session.frameLayout with one full-width button per label, each wired to
   * OptionClickListener with its index. Without that container it reports an MD52 failure, and any
   * exception goes to ErrorReporter.
   */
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
        // Labels are read back from PaymentFlow.session.commandList, so session must be this
        // object for the list stored above to be the one shown.
        paymentFlow.labels = PaymentFlow.session.commandList;
        Button[] buttons = new Button[paymentFlow.labels.length];
        for (int i = 0; i < paymentFlow.labels.length; i++) {
          buttons[i] = new Button(paymentFlow.context);
          buttons[i].setText(paymentFlow.labels[i]);
          // Example: 000000 becomes #000000 and ffffff becomes #ffffff. An unparsable colour
          // throws and ends in ErrorReporter.
          buttons[i].setTextColor(Color.parseColor(PaymentFlow.session.defaultPin.startsWith("#")
              ? PaymentFlow.session.defaultPin : "#" + PaymentFlow.session.defaultPin));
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
      // One reader model keeps the PAN under DFAE5A and masks it with maskPan; the others use tag
      // 5A and maskCardNumber. The brand comes from tag 50 and the holder name from tag 5F20, both
      // decoded from hex by hexToString.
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
      // The details are saved under key json. sendTransactionResult then runs with a card type
      // other than MSR, so it takes the signature-required branch and saves its own result object
      // under the same key.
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

  /**
   * Checks that the package can be found but returns a fixed version string; returns na when the
   * lookup throws.
   */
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
    // ZXing encodes with no hints. An IllegalArgumentException from the writer becomes a null
    // result, while a WriterException reaches the caller.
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

    // pixels is row-major: module (x, y) is stored at y times the width plus x, black when set and
    // white otherwise.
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

  /**
   * Keeps the enum in currentState and its name in transactionType, so string checks such as PWCB
   * match the enum's constant name.
   */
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

  /**
   * Saves acquirerName and tgName to preferences, using NA for any that is missing, then stores
   * the cardRange array as JSON text under key bin in the internal key table.
   */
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
      // A missing or empty cardRange returns here after the preferences are written, so previously
      // stored bin data is kept.
      if (arrayCardRange.length() < 1) {
        return;
      }

        String cardRange = arrayCardRange.toString();
        UpdateTcStore helper = new UpdateTcStore(bluetoothHelper.context);
        // checkTipBinStatus reads this text back and parses each entry as a range array.
        helper.dbHelper.saveKey(helper.database, "bin", cardRange);
    } catch (JSONException e) {

      e.printStackTrace();
    }
  }

  /**
   * Shows the first six and last four characters and replaces everything between with x; null, or
   * nine characters or fewer, gives xxxx. Example: 1234567890123456 gives 123456xxxxxx3456, and a
   * ten-character number gives six plus four with no x.
   */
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
    // qposHelper is replaced by PosApp.defaultFlow here and stays replaced for every later call.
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
    // A request is stored only when the acquirer is neither of the two excluded names, tcResult is
    // 1 and the host responseCode is 00. Otherwise nothing is queued, but success is still
    // reported below.
    if ((!"HDFC".equalsIgnoreCase(getAcquirerName()))
        && (!"ATOS".equalsIgnoreCase(getAcquirerName()))
        && ("1".equalsIgnoreCase(getTransactionMap().get("tcResult")))
        && ("00".equalsIgnoreCase(getJsonString(connection.json, "responseCode")))) {
      // store the update-TC request for later sending
      UpdateTcStore helper = this.databaseHelper;
      updateTcRequest = new StringBuilder();
      PosApplication application = qposHelper.getPosApplication();
      Map<String, String> map = application.getTransactionMap();
      // The request is key=value pairs, each followed by |: user, session, position, transaction
      // id, a fresh signature key, type, tcResult, then every transaction-map entry. Example:
      // userId=197|sessionId=...|.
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
      // A new DES key is generated for each request; it is hex-encoded into signatureKey and also
      // kept in application.aesKey.
      updateTcRequest
          .append("signatureKey="
              + common.codec.ByteUtils.bytesToHex((application.aesKey = keyGenerator.generateKey()).getEncoded()))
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
      // The row holds the endpoint, the request text, the device id (internal first, offline as
      // fallback) and the signature image encrypted with the main key. The image is empty when no
      // signature was captured.
      String deviceId = getOfflineDeviceId();
      String image = encryptWithKey();
      ContentValues values = new ContentValues();
      values.put("url", endPointUrl);
      values.put("requestMessage", requestMessage);
      values.put("deviceId", deviceId);
      values.put("image", image);
      helper.database.insert("UpdateTcDataTable", null, values);
    }
    // Offline mode is cleared whether or not a request was queued.
    offlineMode = false;

    try {

      // status 29 is answered as a balance enquiry
      if (outputListener.typeId == 29) {
        connection.json.put("isSignatureRequired", false);
        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.BALANCE_ENQUIRY);
      } else if ("PWCB".equalsIgnoreCase(transactionType)) {
        connection.json.put("isSignatureRequired", false);

        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.PWCB);
      } else if ("CBWP".equalsIgnoreCase(transactionType)) {
        connection.json.put("isSignatureRequired", false);

        ((PaymentFlow) sessionListener).handleSuccess(connection.json, PosApp.TransactionType.CBWP);
      } else if ("CASH_WITHDRAWAL".equalsIgnoreCase(transactionType)) {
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

  /**
   * Reads the internal store's OFFLINEDataTable rows for userName, oldest txnCounter first, into
   * JSON objects with nineteen named fields. Single quotes are doubled so the SQL literal stays
   * closed; for example a'b becomes 'a''b'.
   */
  public JSONArray getOfflineTransactions(String userName) {
    UpdateTcStore helper = new UpdateTcStore(bluetoothHelper.context);
    AppDatabase queries = helper.dbHelper;
    SQLiteDatabase database = helper.database;
    Logger.logDebug("LoggendIn User::::::::" + userName);
    JSONArray array = new JSONArray();
    String query = "SELECT * FROM OFFLINEDataTable WHERE username = '"
        + String.valueOf(userName).replace("'", "''") + "' ORDER BY txnCounter ASC;";
    Cursor cursor = ViewUtils.rawQueryLogged("Select Query Internal Database", query, database, query, null);
    ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
    // Columns are read by position 0 to 18, so the table's column order must match these field
    // names.
    for (int i = 0; i < cursor.getCount(); i++) {
      if (cursor.moveToNext()) {
        try {
          Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                  + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
          (queries.jsonData = new JSONObject()).put("id", cursor.getString(0).toString());
          queries.jsonData.put("username", cursor.getString(1).toString());
          queries.jsonData.put("url", cursor.getString(2).toString());
          queries.jsonData.put("requestMessage", cursor.getString(3).toString());
          queries.jsonData.put("deviceId", cursor.getString(4).toString());
          queries.jsonData.put("status", cursor.getString(5).toString());
          queries.jsonData.put("userId", cursor.getString(6).toString());
          queries.jsonData.put("txnCounter", cursor.getString(7).toString());
          queries.jsonData.put("amount", cursor.getString(8).toString());
          queries.jsonData.put("cardNumber", cursor.getString(9).toString());
          queries.jsonData.put("dateTime", cursor.getString(10).toString());
          queries.jsonData.put("batchNumber", cursor.getString(11).toString());
          queries.jsonData.put("billNumber", cursor.getString(12).toString());
          queries.jsonData.put("transactionType", cursor.getString(13).toString());
          queries.jsonData.put("cardType", cursor.getString(14).toString());
          queries.jsonData.put("mid", cursor.getString(15).toString());
          queries.jsonData.put("tid", cursor.getString(16).toString());
          queries.jsonData.put("cardCategory", cursor.getString(17).toString());
          queries.jsonData.put("transactionData", cursor.getString(18).toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      array.put(queries.jsonData);
    }
    ViewUtils.closeCursorAndLog(cursor, "REquest Array::", array);
    return array;
  }

  /**
   * True when the internal key table holds an entry under des.
   */
  public boolean hasDesKey() {
    UpdateTcStore helper = new UpdateTcStore(bluetoothHelper.context);
    return helper.dbHelper.getKey(helper.database, "des") != null;
  }

  /**
   * Copies the reply's emvData object into an insertion-ordered map and hands it to
   * cardReader.handleTransactionFinished. A missing or malformed emvData is reported to
   * ErrorReporter, and the map, possibly empty, is still handed on.
   */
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

    cardReader.handleTransactionFinished(emvData);
  }

  public String getDisplayAmount() {
    // The value 9000000000 is shown as an empty string; any other amount is returned untrimmed.
    if (amount.trim().equals("9000000000")) return "";
    return amount;
  }

  public void setOffline(boolean offline) {
      prefs.edit().putBoolean("isOffline", offline).apply();
  }

  /**
   * Checks the card before posting. Offline mode-1 cards need both 9F26 and 9F27, the BIN must
   * pass the offline BIN check, and a service code starting 2 or 6 is refused in mode 2. Each
   * refusal reports through setResultData, and the first two also cancel the reader operation.
   */
  public void handleTransaction() {

    Logger.logDebug("Handle Transaction" + getTransactionMap().keySet());
    Logger.logDebug("PostType" + currentState);

    if (!isNetworkConnected()
            && getTransactionMap().get("transactionMode").equals("1")) {
      // Both tags must map to non-null values; a key present with a null value counts as missing
      // and reports MD64.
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
    // The BIN is the first six characters of maskedPAN; for example 123456xxxxxx3456 gives 123456.
    String bin = getTransactionMap().get("maskedPAN").substring(0, 6);
    ViewUtils.logMessage("HANDLE TRANSACTion bin ", bin);

    if (!readerListener.checkOfflineBin(bin)) {
      ViewUtils.logMessage("HANDLE TRANSACTion bin present fail:::::::::::::: handle Transaction", bin);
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

    // Example: service code 201 in mode 2 is refused with MD55, while 201 in mode 5, or 101 in
    // mode 2, is posted with currentState.
    if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
      if (!transactionMode.equalsIgnoreCase("2")) {
        postTransaction(currentState);
      } else {
        // Unlike the two refusals above, this one leaves the reader operation running.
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
    // Fixed value, not read from any location provider; handleUpdateTc sends it in the update-TC
    // request.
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
      // The stored offline key is decrypted with the offline temp key, and the result is used as
      // the 3DES key for paramString.
      return NetworkUtils.encrypt3Des(
              NetworkUtils.decryptValue(
                      bluetoothHelper.getOfflineTempKey(),
                      bluetoothHelper.getOfflineKey()), paramString);
  }

  /**
   * Renders content as a QR bitmap, Base64-encodes its PNG and reports it to PaymentFlow as a
   * UPI_QR success under message; writer and JSON errors are only printed.
   */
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
    // Fixed value like getLatitude; sent as longitude in the update-TC request.
    return 72.88628F;
  }

  /**
   * 3DES-encrypts paramString under a fixed 48-digit key literal.
   */
  public String buildDesKey(String paramString) {
    return NetworkUtils.encrypt3Des("303030303030303030303030303030303030303030303030", paramString);
  }
  /**
   * Set to the shared CardTradeHandler by openDevice and attached as the reader callback.
   */
  public CardTradeHandler deviceState;
  public String loggedInUser;
  public String lastRefNumber;



  /**
   * Whole days since the stored login time, compared with 30. With no stored time, the default -1
   * makes the difference the days since the epoch, so the login counts as expired.
   */
  public boolean isLoginExpired() {
    long time = prefs.getLong("time", -1);
    Date date = new Date();
    // Integer division truncates: 30.9 days gives 30, not expired; 31 days gives 31, expired.
    int diff = (int) ((date.getTime() - time) / (1000 * 60 * 60 * 24));
    Logger.logDebug("Check login days " + diff);
    return diff > 30;
  }


  /**
   * Reads BinsData.txt from a hidden folder on external storage line by line, ending each line
   * with a newline; a missing file gives an empty string.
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

  /**
   * Turns each pair of hex digits into one char; for example 4142 gives AB. Null gives an empty
   * string, and the input must have an even number of digits.
   */
  public String hexToString(String hex) {
    StringBuilder stringBuilder = ViewUtils.newBuilderWith("");
    if (hex != null) {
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

  /**
   * Clears the session once after initialization, then picks one of three outcomes. Expired and
   * online posts a fresh SIGN_IN; expired and offline reports MD62; a login within 30 days reports
   * a SIGN_IN success with result DA.
   */
  public void checkLogin() {
    if (initialized) {
      clearSessionPrefs();
      initialized = false;
    }
    String loginTime = prefs.getString("loginTime", "");
    Logger.logDebug("loginTime::: " + loginTime);
    try {

      // An expired login can only be renewed with a network, through saveSignInName.
      if (isLoginExpired()) {

        if (isNetworkConnected()) {
          saveSignInName();
        } else {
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

  /**
   * Writes the internal key table entry named deviceId; saveDeviceId writes OfflineDeviceId
   * instead.
   */
  public void saveDeviceId2(String deviceId2) {
    UpdateTcStore updateTc = new UpdateTcStore(bluetoothHelper.context);
    updateTc.dbHelper.saveKey(updateTc.database, "deviceId", deviceId2);
  }

  /**
   * Encrypts with 3DES under the main key. If that throws, the main key is rebuilt from the
   * initial key and the request is encrypted under the initial key decrypted with the transport
   * key; a second failure reaches the caller.
   */
  public String encryptRequest2(String request) {
    Logger.logDebug("Request Encryption Normal");
    String encrypted;
    try {
      encrypted = NetworkUtils.encrypt3Des(bluetoothHelper.getMainKey(), request);
    } catch (Exception e) {
      // refresh the main key and encrypt again with the derived key
      bluetoothHelper.updateMainKey(bluetoothHelper.getInitialKey());
      Logger.logDebug("Main Key updated in catch");
      encrypted = NetworkUtils.encrypt3Des(NetworkUtils.decryptValue(bluetoothHelper.getTransportKey(), bluetoothHelper.getInitialKey()), request);
    }
    return encrypted;
  }

  /**
   * Only with a network: resets the keys in every store and posts KEY_SYNC, whose reply in
   * handleResponse posts OFFLINE_SIGN_IN next.
   */
  public void syncAll() {
    PosApp.TransactionType type1 = PosApp.TransactionType.KEY_SYNC;
    if (isNetworkConnected()) {
      bluetoothHelper.resetKeys();
      cacheProvider.resetKeys();
      if (isSdCardPresent()) {
        backupWriter.resetKeys();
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

  /**
   * Defaults to true when no mode has been stored yet.
   */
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

  /**
   * No active network, or one that is not connected, counts as offline.
   */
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
          // A non-numeric stored value throws NumberFormatException, which is caught below,
          // leaving the result at 0.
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
    // Routes an approved host reply by reader type. In the first condition, && binds before ||, so
    // a null connectionMode still reaches the two model checks. A third model continues through
    // continueTransaction, and the rest report by type when connected or through
    // sendTransactionResult otherwise.
    try {
      // USB, QPOS and MPOS readers report the result through the data map
      if (connectionMode != null && connectionMode.toLowerCase().equals("usb") || "QPOS".equalsIgnoreCase(deviceModel) || "MPOS".equalsIgnoreCase(deviceModel)) {
        // A mode-1 reply with emvData is sent back to the reader and the method returns; otherwise
        // tcResult is set to 1 and success is reported.
        if (processDataMap(message)) return;
        JSONObject body = message.json;
        transactionMap.put("tcResult", "1");
        Logger.logInfo("isIspinVerified::::::::::" + connected);
        if (outputListener.typeId == 29) {
          body.put("isSignatureRequired", false);
          ((PaymentFlow) sessionListener).handleSuccess(message.json, PosApp.TransactionType.BALANCE_ENQUIRY);
        } else if (body.getString("statusCode").equalsIgnoreCase("7") || currentState == PosApp.TransactionType.EMI_SALE) {
          sendTransactionResult("MSR");
        } else {
          // An offline sale reports nothing here; resetPos still runs after the chain.
          if ("sale".equalsIgnoreCase(transactionType)) {
            if (isNetworkConnected()) {
              body.put("isSignatureRequired", false);
              ((PaymentFlow) sessionListener).handleSuccess(message.json, type2);
            }
          } else if ("PWCB".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type3);
          } else if ("CBWP".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type1);
          } else if ("CASH_WITHDRAWAL".equalsIgnoreCase(transactionType)) {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, PosApp.TransactionType.CASH_WITHDRAWAL);
          } else {
            body.put("isSignatureRequired", false);
            ((PaymentFlow) sessionListener).handleSuccess(message.json, type2);
          }
          resetPos();
        }
      } else if (processEmvResponse(message)) {
        continueTransaction(message);
      } else {
        transactionMap.put("tcResult", "1");
        // connected decides between direct success and sendTransactionResult. The MSR branch of
        // sendTransactionResult also needs connected, so that path gives the signature-required
        // result.
        if (connected) {
          if ("sale".equalsIgnoreCase(transactionType)) {
            if (isNetworkConnected()) {
              message.json.put("isSignatureRequired", false);
              ((PaymentFlow) sessionListener).handleSuccess(message.json, type2);
            } else {
              // An offline sale returns without reporting anything.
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

  /**
   * Requires phone to match the platform's phone pattern and cardNumberStr to be exactly 10
   * characters.
   */
  public boolean isValidPhone(String phone) {
    boolean check;
    if (android.util.Patterns.PHONE.matcher(phone).matches() && cardNumberStr.length() == 10) {
      check = true;
    } else {
      check = false;
    }
    return check;
  }

  /**
   * Matches the whole string against the platform's email-address pattern.
   */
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
   * Checks that the offline stores agree before posting: equal row counts and equal reference
   * numbers. Agreement posts the rows when shouldProceed is true; any mismatch merges the stores
   * through syncOfflineTransactions. Both reference generators save an advanced transaction id
   * each time they run.
   */
  public void comparePostedData(final boolean shouldProceed) throws IOException {

    Logger.logDebug("Compare Database Called");

    int internalDatabaseRowCount = bluetoothHelper.getOfflineTransactionCount();
    Logger.logDebug(" internalDatabaseRowCount " + internalDatabaseRowCount);

    int externalDatabaseRowCount = cacheProvider.getOfflineKeyCount();
    Logger.logDebug(" externalDatabaseRowCount " + externalDatabaseRowCount);

    if (isSdCardPresent()) {
      int sdcardDatabaseRowCount = backupWriter.getSdCardPathLogged();

      Logger.logDebug(" sdcardDatabaseRowCount " + sdcardDatabaseRowCount);

      // With external storage and all three counts at zero, it returns without any callback.
      if (internalDatabaseRowCount <= 0 && externalDatabaseRowCount <= 0 && sdcardDatabaseRowCount <= 0) {
        // No Record Found
        return;
      }

      String generateRefNo = generateReferenceNumber();
      String generateRefNoExternal = generateExternalReferenceNumber();

      String lastTransCount = backupWriter.getLastTransCount();
      int lastTransCountInt = 1;

      // The next count is the stored one plus one, or 1 when empty or NA. It is saved as
      // Offline_last_transId in the external database before the reference is built.
      if (lastTransCount != null && !lastTransCount.trim().equals("") && !lastTransCount.trim().equalsIgnoreCase("NA")) {

        lastTransCountInt = Integer.parseInt(lastTransCount);
        lastTransCountInt++;
      }


      if (isSdCardPresent()) {
        DatabaseSession keyStore = new DatabaseSession(backupWriter.context, backupWriter.sdCardPath);
        keyStore.dbHelper.saveKey(keyStore.database, "Offline_last_transId", String.valueOf(lastTransCountInt));
      }
      String imeiInHexa = toHex(getDeviceId());
      String imei = new StringBuilder(imeiInHexa).toString();
      String letter = "FF";
      String merchanInHexa = toHex(getSavedUserName());
      String password = new StringBuilder(merchanInHexa).toString();
      String offlineTransactionCount = backupWriter.getLastTransCount();

      // clearData is the hex of the device id, then FF, the hex of the saved user name and the
      // last count. Example: device id 12, user a and count 3 give 3132FF613.
      String clearData = imei + letter + password + offlineTransactionCount;
      Logger.logDebug("Refernce Number:::::::SDCARD ImEI no-" + getDeviceId());
      Logger.logDebug("Refernce Number:::::::SDCARD Logged In user-" + getSavedUserName());
      Logger.logDebug("Refernce Number:::::::SDCARD Last offline no-" + backupWriter.getLastTransCount());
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
      // An even length takes the first three hash digits as prefix; an odd length takes the 58
      // digits between the first three and the last three of the 64-digit hash.
      if (clearDataLength % 2 == 0) {
        refNoSdcard = sha256hex.substring(0, 3) + clearData;
        PosViewUtils.logValue("Reference No even sha:::::::::::", refNoSdcard);
      } else {
        refNoSdcard = sha256hex.substring(3, sha256hex.length() - 3) + clearData;
        PosViewUtils.logValue("Reference No odd sha:::::::::::", refNoSdcard);
      }

      Logger.logDebug("clear data refNoSDCard:" + refNoSdcard);

      refNoSdcard = "MOSAMBEE" + refNoSdcard;

      // Counts must match across all three stores before the reference numbers are compared.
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

      // Without external storage, having no rows in either store is reported as an OFFLINE_POST
      // success with a posted message.
      if (internalDatabaseRowCount <= 0 && externalDatabaseRowCount <= 0) {
        // No Record Found
        JSONObject jsonObject = PosViewUtils.errorJson("No Transactions Found");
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

      String generateRefNo = generateReferenceNumber();
      String generateRefNoExternal = generateExternalReferenceNumber();

      // The same check, with the two stores only.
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

  /**
   * Decodes tag 50 from hex and picks one of five brand codes by case-insensitive substring,
   * checked in a fixed order. No match, or null input, gives NA.
   */
  public final String getCardBrand(String cardBrand) {
    String cardBrandStr = "NA";

    String cardBrandName = hexToString(cardBrand);

    if (cardBrandName != null) {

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

  /**
   * Builds the QR payload, renders it and reports a BHARAT_QR success. When a host reply with json
   * exists, the Base64 image is added to that same object under message.
   */
  public void sendBharatQr() {
    PosApp.TransactionType type1 = PosApp.TransactionType.BHARAT_QR;
    try {
      if (connection != null) {
        try {
          Bitmap qrBitmap = createQrBitmap(buildQrString());
          if (connection.json != null) {
            JSONObject message = connection.json.put("message", encodeBitmapToBase64(qrBitmap));
            ((PaymentFlow) sessionListener).handleSuccess(message, type1);
          } else {
            JSONObject message = new JSONObject().put("message", encodeBitmapToBase64(qrBitmap));
            ((PaymentFlow) sessionListener).handleSuccess(message, type1);
          }
        } catch (WriterException e) {
          e.printStackTrace();
        }
      } else {
        try {
          Bitmap qrBitmap = createQrBitmap(buildQrString());
          JSONObject message = new JSONObject().put("message", encodeBitmapToBase64(qrBitmap));
          ((PaymentFlow) sessionListener).handleSuccess(message, type1);
        } catch (WriterException e) {
          e.printStackTrace();
        }
      }
    } catch (JSONException e2) {
      e2.printStackTrace();
    }

  }

  /**
   * Stores authCode2 as the saved name in PaymentFlow.prefs, then posts SIGN_IN.
   */
  public void saveSignInName() {
    PaymentFlow.prefs.edit().putString("name", authCode2).apply();
    postTransaction(PosApp.TransactionType.SIGN_IN);
  }

  public void startTcService() {

    Logger.logInfo("Update_TC Table size:::::::" + deviceHelper.getUpdateTcCount());

    // The service starts only when the update-TC table has rows.
    if (deviceHelper.getUpdateTcCount() > 0) {
      Logger.logInfo(">>Service Intialize:");
      Intent i = new Intent(appContext, TcUpdateService.class);
      appContext.startService(i);
    }
  }

    /**
     * Current transaction type
     */
    public String txnType = "SALE";
    /**
     * Telephony manager
     */
    public CardTradeHandler currentDevice;
    public Thread thread;
    /**
     * Offline posting URL
     */
    public String url;
    public String errorMessage;
    public String url1;
    /**
     * Returned by getResponseCode; reset() sets it back to 00.
     */
    public String responseCode = "00";

    public void setMode(String mode) {
        this.keyIndex = mode;
    }


    /**
     * With a network, it waits 500 ms, collects the user's OFFLINE rows, turns them into one
     * encrypted form and runs OfflinePostTask against url with authKey. Without a network nothing
     * happens.
     */
    public void postOfflineData() {

        if (isNetworkConnected()) {
            Logger.logDebug("Manual Posting true posting data");
            try {
                // Blocks the calling thread for half a second.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }

            // Only rows with status OFFLINE are collected; failed rows wait for
            // updateOfflineStatus.
            JSONArray hashArray = getUserOfflineTxns();
            Logger.logDebug("JARRAY From PostData:::::" + hashArray);
            if (hashArray.length() > 0) {
                try {

                    // url is set as a side effect of this call, from the last row processed, so
                    // this call must come before OfflinePostTask is built.
                    HashMap maps = getRequestJsonFromJsonObject(hashArray);
                    Logger.logDebug("HashMap::;" + maps);
                    Logger.logDebug("url::;" + url);
                    // The base URL is hidden in baseUrlString and is not decoded: the setting mpos.host.url gives it.
                    String baseUrlString = "W3HR1dLBPCxPPg4j12gM8unFg6HSRVMuQmBaz5AOVaw=";
                    Logger.logDebug("Url Contains Base URL"
                            + "::::::::: Base URL:::::::"
                            + System.getProperty("mpos.host.url", "")
                            + "URL:::::::" + url1);
                    new OfflinePostTask(maps, url, authKey, this).execute();
                } catch (Exception exception) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    exception.printStackTrace(pw);
                    Logger.logInfo(sw.toString());
                }
            } else {
                // With no rows, the app gets an OFFLINE_POST success whose result is failure and
                // whose message is No data found.
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("result", "failure");
                    resultObj.put("message", "No data found");
                } catch (JSONException ex) {
                    StringWriter sw = new StringWriter();
                    ex.printStackTrace(new PrintWriter(sw));
                    Logger.logInfo(sw.toString());
                }

                ((PaymentFlow) sessionListener).handleSuccess(resultObj, PosApp.TransactionType.OFFLINE_POST);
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
        // Appends to a per-day log file in a folder on external storage, creating both as needed.
        // Each entry is a newline, the current date and the content; IO errors are only printed.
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
        return outputListener;
    }

    public JSONArray readSdCardTransactions() {
        // Reads every user's rows from the external-storage database into the same nineteen-field
        // JSON as the internal reader; backupWriter must exist.
        ExternalOfflineStore store = this.backupWriter;
        DatabaseSession session = new DatabaseSession(store.context, store.sdCardPath);
        ExternalDatabase dbHelper = session.dbHelper;
        SQLiteDatabase sqLiteDatabase = session.database;
        JSONArray requestArray = new JSONArray();
        Cursor cursor = ViewUtils.rawQueryLogged("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                sqLiteDatabase, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + "3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    dbHelper.jsonData = new JSONObject();
                    dbHelper.jsonData.put("id", cursor.getString(0).toString());
                    dbHelper.jsonData.put("username", cursor.getString(1).toString());
                    dbHelper.jsonData.put("url", cursor.getString(2).toString());
                    dbHelper.jsonData.put("requestMessage", cursor.getString(3).toString());
                    dbHelper.jsonData.put("deviceId", cursor.getString(4).toString());
                    dbHelper.jsonData.put("status", cursor.getString(5).toString());
                    dbHelper.jsonData.put("userId", cursor.getString(6).toString());
                    dbHelper.jsonData.put("txnCounter", cursor.getString(7).toString());
                    dbHelper.jsonData.put("amount", cursor.getString(8).toString());
                    dbHelper.jsonData.put("cardNumber", cursor.getString(9).toString());
                    dbHelper.jsonData.put("dateTime", cursor.getString(10).toString());
                    dbHelper.jsonData.put("batchNumber", cursor.getString(11).toString());
                    dbHelper.jsonData.put("billNumber", cursor.getString(12).toString());
                    dbHelper.jsonData.put("transactionType", cursor.getString(13).toString());
                    dbHelper.jsonData.put("cardType", cursor.getString(14).toString());
                    dbHelper.jsonData.put("mid", cursor.getString(15).toString());
                    dbHelper.jsonData.put("tid", cursor.getString(16).toString());
                    dbHelper.jsonData.put("cardCategory", cursor.getString(17).toString());
                    dbHelper.jsonData.put("transactionData", cursor.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            requestArray.put(dbHelper.jsonData);
        }
        ViewUtils.closeCursorAndLog(cursor, "REquest Array::", requestArray);

        return requestArray;
    }

    /**
     * Merges the offline rows of all stores into one map keyed by txnCounter, empties
     * OFFLINEDataTable in each store, writes every merged row back into all of them, then posts
     * when post is true. Stores are read internal, cache, external, so a later store's row
     * replaces an earlier one with the same counter.
     */
    public void syncOfflineTransactions(boolean post) {

        UpdateTcStore deviceHelperStore = new UpdateTcStore(bluetoothHelper.context);
        AppDatabase internalDatabase = deviceHelperStore.dbHelper;
        SQLiteDatabase db1 = deviceHelperStore.database;
        JSONArray jArray = new JSONArray();
        Cursor cursor = ViewUtils.rawQueryLogged("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                db1, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + "3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    internalDatabase.jsonData = new JSONObject();
                    internalDatabase.jsonData.put("id", cursor.getString(0).toString());
                    internalDatabase.jsonData.put("username", cursor.getString(1).toString());
                    internalDatabase.jsonData.put("url", cursor.getString(2).toString());
                    internalDatabase.jsonData.put("requestMessage", cursor.getString(3).toString());
                    internalDatabase.jsonData.put("deviceId", cursor.getString(4).toString());
                    internalDatabase.jsonData.put("status", cursor.getString(5).toString());
                    internalDatabase.jsonData.put("userId", cursor.getString(6).toString());
                    internalDatabase.jsonData.put("txnCounter", cursor.getString(7).toString());
                    internalDatabase.jsonData.put("amount", cursor.getString(8).toString());
                    internalDatabase.jsonData.put("cardNumber", cursor.getString(9).toString());
                    internalDatabase.jsonData.put("dateTime", cursor.getString(10).toString());
                    internalDatabase.jsonData.put("batchNumber", cursor.getString(11).toString());
                    internalDatabase.jsonData.put("billNumber", cursor.getString(12).toString());
                    internalDatabase.jsonData.put("transactionType", cursor.getString(13).toString());
                    internalDatabase.jsonData.put("cardType", cursor.getString(14).toString());
                    internalDatabase.jsonData.put("mid", cursor.getString(15).toString());
                    internalDatabase.jsonData.put("tid", cursor.getString(16).toString());
                    internalDatabase.jsonData.put("cardCategory", cursor.getString(17).toString());
                    internalDatabase.jsonData.put("transactionData", cursor.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jArray.put(internalDatabase.jsonData);
        }
        cursor.close();

        DatabaseSession databaseSession1 = new DatabaseSession(cacheProvider.context, cacheProvider.getDatabasePath());
        ExternalDatabase externalDatabase = databaseSession1.dbHelper;
        SQLiteDatabase db3 = databaseSession1.database;
        JSONArray jArray1 = new JSONArray();
        Cursor cursor1 = ViewUtils.rawQueryLogged("Select Query", "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;",
                db3, "SELECT * FROM OFFLINEDataTable ORDER BY txnCounter ASC;", null);
        ViewUtils.logCursorCount(cursor1, new StringBuilder("Cursur Count"));
        for (int i = 0; i < cursor1.getCount(); i++) {
            if (cursor1.moveToNext()) {
                try {
                    Logger.logDebug("0::" + cursor1.getString(0) + "\n1::" + cursor1.getString(1) + "2:::" + cursor1.getString(2)
                            + "3:::" + cursor1.getString(3) + "4:::" + cursor1.getString(4));
                    externalDatabase.jsonData = new JSONObject();
                    externalDatabase.jsonData.put("id", cursor1.getString(0).toString());
                    externalDatabase.jsonData.put("username", cursor1.getString(1).toString());
                    externalDatabase.jsonData.put("url", cursor1.getString(2).toString());
                    externalDatabase.jsonData.put("requestMessage", cursor1.getString(3).toString());
                    externalDatabase.jsonData.put("deviceId", cursor1.getString(4).toString());
                    externalDatabase.jsonData.put("status", cursor1.getString(5).toString());
                    externalDatabase.jsonData.put("userId", cursor1.getString(6).toString());
                    externalDatabase.jsonData.put("txnCounter", cursor1.getString(7).toString());
                    externalDatabase.jsonData.put("amount", cursor1.getString(8).toString());
                    externalDatabase.jsonData.put("cardNumber", cursor1.getString(9).toString());
                    externalDatabase.jsonData.put("dateTime", cursor1.getString(10).toString());
                    externalDatabase.jsonData.put("batchNumber", cursor1.getString(11).toString());
                    externalDatabase.jsonData.put("billNumber", cursor1.getString(12).toString());
                    externalDatabase.jsonData.put("transactionType", cursor1.getString(13).toString());
                    externalDatabase.jsonData.put("cardType", cursor1.getString(14).toString());
                    externalDatabase.jsonData.put("mid", cursor1.getString(15).toString());
                    externalDatabase.jsonData.put("tid", cursor1.getString(16).toString());
                    externalDatabase.jsonData.put("cardCategory", cursor1.getString(17).toString());
                    externalDatabase.jsonData.put("transactionData", cursor1.getString(18).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jArray1.put(externalDatabase.jsonData);
        }
        cursor1.close();

        Logger.logDebug("REquest Array::" + jArray1);
        // Merge the records of all stores, keyed by transaction counter
        HashMap<String, JSONObject> objectHashMap = new HashMap<String, JSONObject>();
        // Example: internal counters 1 and 2 plus cache counters 2 and 3 give 1, 2 (the cache's
        // row) and 3.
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

        // A fresh store object is opened for the delete; the table is emptied before reinsertion,
        // and delete() returns how many rows it removed.
        deviceHelperStore = new UpdateTcStore(bluetoothHelper.context);
        SQLiteDatabase sqLiteDatabase = deviceHelperStore.database;
        try {
            Cursor deleteCursor = sqLiteDatabase.rawQuery("DELETE FROM OFFLINEDataTable", null);
            int addNumber = sqLiteDatabase.delete("OFFLINEDataTable", null, null);

            Logger.logDebug("Present Rows After Deleting records from internal database: " + addNumber);
            deleteCursor.close();
        } catch (Exception e) {

            ViewUtils.logException(e, new StringBuilder("Exception Message: "));
        }

        DatabaseSession databaseSession = new DatabaseSession(cacheProvider.context, cacheProvider.getDatabasePath());
        SQLiteDatabase db = databaseSession.database;
        try {
            Cursor deleteCursor = db.rawQuery("DELETE FROM OFFLINEDataTable", null);
            int addNumber = db.delete("OFFLINEDataTable", null, null);

            Logger.logDebug("Present Rows After Deleting records from external database: " + addNumber);
            deleteCursor.close();
        } catch (Exception e) {

            ViewUtils.logException(e, new StringBuilder("Exception Message: "));
        }

        if (isSdCardPresent()) {
            DatabaseSession sdCardSession = new DatabaseSession(backupWriter.context, backupWriter.sdCardPath);
            SQLiteDatabase db4 = sdCardSession.database;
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
            // HashMap iteration order is unspecified, so rows are reinserted in no particular
            // txnCounter order.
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
            // Reading stops at the first missing field, leaving that field and all later ones as
            // empty strings; the record is still reinserted.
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
            cacheProvider.insertOfflineTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);

            bluetoothHelper.insertOfflineTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);
            if (isSdCardPresent()) {
                backupWriter.insertOfflineTransaction(url, username, requestMessage, deviceId, status, userId, txnCounter, amount, cardNumber, dateTime, batchNumber, bill, transactionType, cardType, mid, tid, cardCategory, transactionData);
            }
            Logger.logDebug("\n\n Database size:::" + bluetoothHelper.getKeysTableCount());
            Logger.logDebug("\n\n External Database size:::" + cacheProvider.getKeysTableCount());
            if (isSdCardPresent()) {
                Logger.logDebug("\n\n SD Card Database size:::" + backupWriter.getKeysTableCount());
            }

        }

        objectHashMap.clear();
        // When post is true, this continues to postOfflineData; comparePostedData passes its own
        // flag through.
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
        // Copies the transaction map into a result with fixed success fields. MSR on a connected
        // reader reports the host reply (connection.json) without a signature; otherwise a
        // signature is marked required and the object is saved encrypted and reported. txnType,
        // not transactionType, picks PWCB, CBWP or SALE.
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
                    // JSONObject.put returns the object it was called on, so resultObj becomes
                    // connection.json and the copied map is not sent.
                    resultObj = connection.json.put("isSignatureRequired", false);
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, tType);
                } else if ("CBWP".equalsIgnoreCase(this.txnType)) {
                    resultObj = connection.json.put("isSignatureRequired", false);
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, tType2);
                } else {
                    resultObj = connection.json.put("isSignatureRequired", false);
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, type);
                }
            } else {
                // The object is saved under key json, replacing what showSignature saved, before
                // it is reported.
                resultObj.put("isSignatureRequired", true);
                saveJsonData(resultObj);
                if ("PWCB".equalsIgnoreCase(this.txnType)) {
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, tType);
                } else if ("CBWP".equalsIgnoreCase(this.txnType)) {
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, tType2);
                } else {
                    ((PaymentFlow) sessionListener).handleSuccess(resultObj, type);
                }
            }
        } catch (Exception ex) {
            new ErrorReporter(ex, " show signature", PosApplication.this);
        }
    }
    public String savedUserName;
    public String cardNumber;
    public boolean cashBackFlow;
    public boolean inAppMode;
    public JSONObject qrData;
    public String upiReference;
    public String transAdvanceAmount = "00";
    public boolean isEMV = false;
    public String upiRefNo = "";
    public String expDate = "";
    public String groupName = "";
    public String creditCardType = "";
    public byte[] mainKeyBytes = null;
    public String merchantID;
    /**
     * Tag codes walked in order by buildQrString; must be set before it runs.
     */
    public String[] qrTags;
    public String tipValue;
    public String cashAmount;
    public String issuerRefNo;

    /** Counts the stored offline transactions of the logged-in user. */
    public int getOfflineRowCount() {
        // Only rows with status OFFLINE for the saved user are counted; OFFLINE_FAILED rows are
        // left out until updateOfflineStatus resets them.
        OfflineStore cacheProvider = this.cacheProvider;
        String userName = getSavedUserName();
        UpdateTcStore database = new UpdateTcStore(cacheProvider.context);
        SQLiteDatabase db = database.database;
        Cursor cursor = db.rawQuery("SELECT * FROM OFFLINEDataTable WHERE username = ?"
                + " AND status = 'OFFLINE' ORDER BY txnCounter ASC;", new String[]{String.valueOf(userName)});
        int count = cursor.getCount();
        Logger.logDebug("Offline ROW Count" + count);
        cursor.close();
        return count;
    }

    public void setTransAdvanceAmount(String amount) {
        transAdvanceAmount = amount;
    }

    /** Decrypts a key response and stores the received key and device id. */
    public JSONObject processKeyResponse(String response) {
        // The reply is decrypted with the cache store's transport key, and DES3Key is then
        // decrypted by the same store.
        OfflineStore cacheProvider = this.cacheProvider;
        String decrypted = NetworkUtils.decryptTxnData(cacheProvider.getTransportKey(), response);
        JSONObject object = null;
        try {
            object = new JSONObject(decrypted);
            String encryptedKey = object.getString("DES3Key");
            // A key of exactly 48 characters becomes both the main and the session key, and the
            // reply's deviceId is saved under both deviceId and OfflineDeviceId. NA, or any other
            // length, stores nothing.
            if (encryptedKey != null && !encryptedKey.equals("NA")) {
                String key = cacheProvider.decryptKey(encryptedKey);
                Logger.logDebug("Received decryptedKey Key");
                if (key.length() == 48) {
                    cacheProvider.saveMainKey(key);
                    cacheProvider.saveSessionKey(key);
                    String deviceId = object.getString("deviceId");
                    UpdateTcStore database = new UpdateTcStore(cacheProvider.context);
                    database.dbHelper.saveKey(database.database, "deviceId", deviceId);
                    String offlineDeviceId = object.getString("deviceId");
                    UpdateTcStore database1 = new UpdateTcStore(cacheProvider.context);
                    database1.dbHelper.saveKey(database1.database, "OfflineDeviceId", offlineDeviceId);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Returns the parsed reply even when nothing was stored, and null when the decrypted text
        // is not JSON.
        return object;
    }

    /** Drops a trailing F pad and marks the remaining F digits with x. */
    public final String maskPan(String pan) {
        // Example: 123456FFFFFF3456F loses its last F and gives 123456xxxxxx3456. Null or empty
        // input gives sixteen X.
        String masked = "XXXXXXXXXXXXXXXX";
        if (pan != null) {
            try {
                if (!"".equals(pan)) {
                    masked = (pan.endsWith("F") ? pan.substring(0, pan.length() - 1) : pan).replaceAll("F", "x");
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return "XXXXXXXXXXXXXXXX";
            }
        }
        return masked;
    }

    /**
     * Makes sure the internal store exists, clears the isSyncing preference and returns the cache
     * store's rows for the saved user.
     */
    public JSONArray getOfflineTransactions() {
        initOfflineData();
        try {
            if (false) {
                throw (IOException) null;
            }
            updateSyncState(false);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return cacheProvider.getOfflineTransactions(getSavedUserName());
    }

    /** Stores the offline key from the response when it decrypts to 48 characters. */
    public JSONObject processOfflineKeyResponse(String response) {
        // The response is parsed as plain JSON here, not decrypted first as in processKeyResponse.
        OfflineStore cacheProvider = this.cacheProvider;
        JSONObject keyObject;
        try {
            keyObject = new JSONObject(response);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            // When the decrypted key is 48 characters, it is saved as the offline key and also,
            // encrypted under the storage key, as OfflineDes. Another length returns null, while a
            // missing DES3Key returns the parsed object.
            if (cacheProvider.decryptKey(keyObject.getString("DES3Key")).length() == 48) {
                cacheProvider.saveOfflineKey(cacheProvider.decryptKey(keyObject.getString("DES3Key")));
                String key = cacheProvider.decryptKey(keyObject.getString("DES3Key"));
                Logger.logDebug("Offline MAIN KEY INSERTED");
                UpdateTcStore database = new UpdateTcStore(cacheProvider.context);
                String encryptedKey = NetworkUtils.encryptTxnData(cacheProvider.getStorageKey(), key);
                database.dbHelper.saveKey(database.database, "OfflineDes", encryptedKey);
                return keyObject;
            }
            return null;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return keyObject;
        }
    }

    public void clearCardNumber() {
        cardNumber = "";
        cardNumber = null;
    }

    /**
     * Re-read on every call, so storage mounted or removed after construction changes the result.
     */
    public boolean isSdCardPresent() {
        Boolean mounted = Environment.getExternalStorageState().equals("mounted");
        Logger.logDebug("ISSDCARDPRESENT::::::::::::" + mounted);
        Logger.logDebug("ISSDCARDREMOVABLE::::::::::::" + mounted);
        if (mounted) {
            return true;
        }
        return false;
    }

    public void setUpiReference(String reference) {
        upiReference = reference;
    }

    /** Looks up the stored BIN ranges for the PIN prompt and account selection flags of a BIN. */
    public Map<String, Boolean> checkTipBinStatus(String bin) {
        // Both flags default to false; without stored bin data, or with an empty array, the
        // defaults are returned.
        Logger.logInfo("--------------checkTipBisStatus");
        HashMap<String, Boolean> map = new HashMap<>();
        map.put("pinPrompt", Boolean.FALSE);
        map.put("AccSelection", Boolean.FALSE);
        try {
            Context context = cacheProvider.context;
            UpdateTcStore database = new UpdateTcStore(context);
            if (database.dbHelper.getKey(database.database, "bin") == null) {
                return map;
            }
            Context context1 = cacheProvider.context;
            UpdateTcStore database1 = new UpdateTcStore(context1);
            String bins = database1.dbHelper.getKey(database1.database, "bin");
            JSONArray array = new JSONArray(bins);
            if (array.length() < 1) {
                return map;
            }
            int length = array.length();
            for (int i1 = 0; i1 < length; i1++) {
                String entry = array.get(i1).toString();
                JSONArray range = new JSONArray(entry);
                // Each range is an array whose first two items are the low and high prefixes,
                // compared as strings by their first six characters, so bin should be six digits.
                // Example: 4000000000 to 4999999999 contains 411111.
                if (range.get(0).toString().substring(0, 6).compareTo(bin) <= 0
                        && range.get(1).toString().substring(0, 6).compareTo(bin) >= 0) {
                    // Item 3 set to 1 turns on the PIN prompt, and item 6 set to 1 turns on
                    // account selection. The first matching range decides and ends the search.
                    if (range.get(3).toString().equalsIgnoreCase("1")) {
                        map.put("pinPrompt", Boolean.TRUE);
                    } else {
                        map.put("pinPrompt", Boolean.FALSE);
                    }
                    if (range.get(6).toString().equalsIgnoreCase("1")) {
                        map.put("AccSelection", Boolean.TRUE);
                        return map;
                    }
                    map.put("AccSelection", Boolean.FALSE);
                    return map;
                }
            }
            return map;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return map;
        }
    }

    /** Increments the internal offline transaction id and builds a reference number from it. */
    public String generateReferenceNumber() {
        String lastId = this.cacheProvider.getLastOfflineTransId();
        String sha = "";
        // The next id is the last one plus one, or 1 when missing, blank or NA, and it is saved
        // before the text is built.
        int nextId = lastId != null && !lastId.trim().equals("") && !lastId.trim().equalsIgnoreCase("NA") ? 1 + Integer.parseInt(lastId) : 1;
        OfflineStore cacheProvider = this.cacheProvider;
        String nextIdText = String.valueOf(nextId);
        UpdateTcStore database = new UpdateTcStore(cacheProvider.context);
        database.dbHelper.saveKey(database.database, "Offline_last_transId", nextIdText);
        // Example: device id 12, user a and stored id 3 give 3132FF613, nine characters, so the
        // odd branch below is used.
        String text = encodeField(getImei()) + "FF" + encodeField(getSavedUserName()) + this.cacheProvider.getLastOfflineTransId();
        Logger.logDebug("Refernce Number:::::::Internal ImEI no-" + getImei());
        Logger.logDebug("Refernce Number:::::::Internal Logged In user-" + getSavedUserName());
        Logger.logDebug("Refernce Number:::::::Internal Last offline no-" + this.cacheProvider.getLastOfflineTransId());
        Logger.logDebug("Refernce Number:::::::Internal " + text);
        try {
            sha = computeSha(text);
            Logger.logDebug("SHA IN REFERENCE NUMBER::::" + sha);
        } catch (Exception e1) {
            StringWriter writer = new StringWriter();
            e1.printStackTrace(new PrintWriter(writer));
            Logger.logInfo(writer.toString());
        }
        String refNo;
        // An even length prefixes the first three hash digits, an odd length the 58 middle ones; a
        // fixed literal prefix is then added to the result.
        if (text.length() % 2 == 0) {
            refNo = sha.substring(0, 3) + text;
            PosViewUtils.logValue("Reference No even sha:::::::::::", refNo);
        } else {
            refNo = sha.substring(3, sha.length() - 3) + text;
            PosViewUtils.logValue("Reference No odd sha:::::::::::", refNo);
        }
        Logger.logDebug("clear data refNo:" + refNo);
        return "ACMEPAYS" + refNo;
    }

    /**
     * Resets the per-transaction fields and sets the type back to SALE; transactionMap is left
     * alone, since reset() is what clears it.
     */
    public void clearTransactionData() {
        try {
            transactionId = "";
            cardNumber = "";
            transAdvanceAmount = "0.00";
            setTransactionType(PosApp.TransactionType.SALE);
            amount = "";
            authCode = "";
            cashbackEnabled = false;
            cashBackFlow = false;
            connectionMode = "";
            cashAmount = "0.00";
            mainKeyBytes = "NA".getBytes();
            tipValue = "";
            logStep("clearTransactionData", false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Appends each char's code in hex without padding, so codes below 0x10 give one digit: A
     * followed by a newline gives 41a.
     */
    public String toHexString(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i1 = 0; i1 < text.length(); i1++) {
            builder.append(Integer.toHexString(text.charAt(i1)));
        }
        return builder.toString();
    }

    /** Increments the external offline transaction count and builds a reference number from it. */
    public String generateExternalReferenceNumber() {
        // Saves the next count under two keys in the external database, then builds the reference
        // the same way as generateReferenceNumber, from the external store's count.
        String lastCount = this.backupWriter.getLastOfflineTransCount();
        String sha = "";
        int nextId = lastCount != null && !lastCount.trim().equals("") && !lastCount.trim().equalsIgnoreCase("NA") ? 1 + Integer.parseInt(lastCount) : 1;
        ExternalOfflineStore store = this.backupWriter;
        String nextIdText = String.valueOf(nextId);
        DatabaseSession database = new DatabaseSession(store.context, store.sdCardPath);
        database.dbHelper.saveKey(database.database, "last_OFFLINEtransCount", nextIdText);
        database.dbHelper.saveKey(database.database, "Offline_last_transId", nextIdText);
        String text = encodeField(getImei()) + "FF" + encodeField(getSavedUserName()) + this.backupWriter.getLastOfflineTransCount();
        Logger.logDebug("Refernce Number:::::::External ImEI no-" + getImei());
        Logger.logDebug("Refernce Number:::::::External Logged In user-" + getSavedUserName());
        Logger.logDebug("Refernce Number:::::::External Last offline no-" + this.backupWriter.getLastOfflineTransCount());
        Logger.logDebug("Refernce Number:::::::External " + text);
        try {
            sha = computeSha(text);
            Logger.logDebug("SHA IN External REFERENCE NUMBER::::" + sha);
        } catch (Exception e1) {
            StringWriter writer = new StringWriter();
            e1.printStackTrace(new PrintWriter(writer));
            Logger.logInfo(writer.toString());
        }
        String refNo;
        if (text.length() % 2 == 0) {
            refNo = sha.substring(0, 3) + text;
            PosViewUtils.logValue("Reference No even sha:::::::::::", refNo);
        } else {
            Logger.logDebug("Reference No odd sha:::::::::::" + text);
            refNo = sha.substring(3, sha.length() - 3) + text;
        }
        Logger.logDebug("clear data refNoExternal:" + refNo);
        return "ACMEPAYS" + refNo;
    }

    public void setCardType(String cardType) {
        Logger.logInfo("Card Type set called:::::" + cardType);
        creditCardType = cardType;
    }

    /**
     * Removes login time, tgName, saved name, acquirer, user id and session id, one apply per key;
     * mode flags, tid and mid stay.
     */
    public void clearLoginPreferences() {
        prefs.edit().remove("time").apply();
        prefs.edit().remove("loginTime").apply();
        prefs.edit().remove("tgName").apply();
        prefs.edit().remove("name").apply();
        prefs.edit().remove("acquirerName").apply();
        prefs.edit().remove("userID").apply();
        prefs.edit().remove("sessionID").apply();
    }

    /** Builds the QR payload from the stored tag data and appends its CRC. */
    public final String buildQrString() {
        // Walks qrTags in order and writes each as a two-digit tag, a two-digit length and the
        // value. Some tags are skipped, 26 to 28 become nested templates, 54 takes the amount, 62
        // the reference data and 63 the CRC header. A JSON error gives an empty string, which the
        // BHARAT_QR reply treats as failure.
        try {
            StringBuilder builder = new StringBuilder();
            String data = NetworkUtils.readQrData(getAppContext());
            // qrData is the JSON saved by the BHARAT_QR reply; qrTags must already be set, since
            // the loop reads its length.
            qrData = new JSONObject(data);
            Logger.logInfo("DATA::::::::::" + qrData);
            Logger.logInfo("DATA QR TAGS::::::::::" + qrTags);
            if (qrData.has("tag62")) {
                JSONObject object = new JSONObject(qrData.getString("tag62"));
                Logger.logInfo("TAG 62" + object);
                upiRefNo = NetworkUtils.buildUpiReference(object.getString("tag07"), getQrMode());
                Logger.logInfo("UPIREFNO:::::::::::::::" + upiRefNo);
            }
            String upiString = "";
            String tag26Value = "";
            for (int i1 = 0; i1 < qrTags.length; i1++) {
                // Tags 03, 05, 07, 11, 12, 56 and 57 are left out of the payload.
                String tag = qrTags[i1];
                // Tags 00 and 01 use the tag's own length, 2, as the length field: 00 gives 000201
                // and 01 gives 010212.
                if (tag.equals("00")) {
                    builder.append(tag.concat(tag.length() < 10 ? "0" + tag.length()
                            : String.valueOf(tag.length())).concat("01"));
                } else if (tag.equals("01")) {
                    builder.append(tag.concat(tag.length() < 10 ? "0" + tag.length()
                            : String.valueOf(tag.length())).concat("12"));
                } else if (!tag.equals("03") && !tag.equals("05") && !tag.equals("07") && !tag.equals("11")
                        && !tag.equals("12") && !tag.equals("56") && !tag.equals("57")) {
                    if (tag.equals("26")) {
                        Logger.logInfo("TAG 26:::::true");
                        if (qrData.has("tag".concat(tag))) {
                            JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                            // tag26Value is the nested tag01, or null. Templates 27 and 28 are
                            // written only when it is non-null, so tag 26 must come before them in
                            // qrTags.
                            tag26Value = object.has("tag01") ? object.getString("tag01") : null;
                            StringBuilder template = new StringBuilder();
                            if (tag26Value != null) {
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        // Nested fields use the same form: tag00 abc gives
                                        // 0003abc, and an empty or missing value becomes 0000.
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                } else {
                                    template.append("0000");
                                }
                                if (object.has("tag01")) {
                                    if (!object.getString("tag01").equals("") && object.getString("tag01") != null) {
                                        String string = object.getString("tag01");
                                        template.append(new StringBuilder("01")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                        template.append("0200");
                                    } else {
                                        template.append("0100");
                                    }
                                } else {
                                    template.append("0100");
                                }
                                // Example: 0003abc plus 0105hello plus 0200 is 20 characters, so
                                // the field is 26, then 20, then the template.
                                builder.append(new StringBuilder(tag)
                                        .append(template.length() < 10 ? "0" + template.length()
                                        : Integer.valueOf(template.length())).append(template)
                                        .toString());
                            }
                        } else {
                            builder.append("");
                        }
                    } else if (tag.equals("27")) {
                        Logger.logInfo("TAG 27:::::true");
                        if (getQrMode().equalsIgnoreCase("YES")) {
                            JSONObject object = new JSONObject(qrData.getString("tag62"));
                            upiString = upiRefNo + object.getString("tag07") + getQrReferenceSuffix();
                            String field = "01" + upiString.length() + upiString;
                            builder.append(tag + field.length() + field);
                        } else if (qrData.has("tag".concat(tag))) {
                            JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                            StringBuilder template = new StringBuilder();
                            if (tag26Value != null) {
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                } else {
                                    template.append("0000");
                                }
                                // Template 27 carries upiRefNo as field 01 and an empty field 02;
                                // a null upiRefNo leaves the tag out.
                                if (upiRefNo != null) {
                                    template.append("01" + upiRefNo.length() + upiRefNo);
                                    template.append("0200");
                                    builder.append(new StringBuilder(tag)
                                            .append(template.length() < 10 ? "0" + template.length()
                                            : Integer.valueOf(template.length())).append(template)
                                            .toString());
                                    Logger.logInfo("UPIREFNO str:::::::::::::::" + builder);
                                }
                            } else {
                                builder.append("");
                            }
                        }
                    } else if (tag.equals("28")) {
                        if (qrData.has("tag".concat(tag))) {
                            if (tag26Value != null) {
                                JSONObject object = new JSONObject(qrData.getString("tag".concat(tag)));
                                StringBuilder template = new StringBuilder();
                                if (object.has("tag00")) {
                                    if (!object.getString("tag00").equals("") && object.getString("tag00") != null) {
                                        String string = object.getString("tag00");
                                        template.append(new StringBuilder("00")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0000");
                                    }
                                }
                                if (object.has("tag01")) {
                                    if (!object.getString("tag01").equals("") && object.getString("tag01") != null) {
                                        String string = object.getString("tag01");
                                        template.append(new StringBuilder("01")
                                                .append(string.length() < 10 ? "0" + string.length()
                                                : Integer.valueOf(string.length())).append(string).toString());
                                    } else {
                                        template.append("0100");
                                    }
                                }
                                builder.append(new StringBuilder(tag)
                                        .append(template.length() < 10 ? "0" + template.length()
                                        : Integer.valueOf(template.length())).append(template)
                                        .toString());
                            } else {
                                builder.append("");
                            }
                        }
                    } else if (tag.equals("55")) {
                        Logger.logInfo("TAG 55:::::true");
                        // Tag 55 becomes 550201 when the stored value is 1 and is left out
                        // otherwise.
                        if (qrData.getString("tag".concat(tag)).equalsIgnoreCase("1")) {
                            builder.append(tag + "0201");
                        } else {
                            builder.append("");
                        }
                    } else if (tag.equals("54")) {
                        Logger.logInfo("TAG 54:::::true");
                        // Tag 54 is amount2 with its length; for example 100.00 gives 5406100.00.
                        builder.append(tag.concat(getQrAmount().length() < 10 ? "0" + getQrAmount().length()
                                : String.valueOf(getQrAmount().length())).concat(getQrAmount()));
                    } else if (tag.equals("62")) {
                        Logger.logInfo("TAG 62:::::true");
                        // Tag 62 nests the reference as fields 01 and 05, and the stored tag07 as
                        // field 06 in YES mode or 07 otherwise. upiRefNo must be set, since its
                        // length is read directly.
                        JSONObject object = new JSONObject(qrData.getString("tag62"));
                        String referenceField = upiRefNo != null
                                ? new StringBuilder("05")
                                .append(upiRefNo.length() < 10 ? "0" + upiRefNo.length()
                                : Integer.valueOf(upiRefNo.length())).append(upiRefNo).toString() : "";
                        String terminalField = getQrMode().equalsIgnoreCase("YES")
                                ? new StringBuilder("06")
                                .append(object.getString("tag07").length() < 10
                                ? "0" + object.getString("tag07").length()
                                : Integer.valueOf(object.getString("tag07").length()))
                                .append(object.getString("tag07")).toString()
                                : new StringBuilder("07")
                                .append(object.getString("tag07").length() < 10
                                ? "0" + object.getString("tag07").length()
                                : Integer.valueOf(object.getString("tag07").length()))
                                .append(object.getString("tag07")).toString();
                        setUpiReference(upiRefNo);
                        String additionalData = new StringBuilder("01")
                                .append(upiRefNo.length() < 10 ? "0" + upiRefNo.length()
                                : Integer.valueOf(upiRefNo.length())).append(upiRefNo).toString()
                                .concat(referenceField).concat(terminalField);
                        // The value kept as the QR reference depends on the mode: the combined UPI
                        // string in YES mode, otherwise upiRefNo.
                        if (getQrMode().equalsIgnoreCase("YES")) {
                            setQrReference(upiString);
                        } else {
                            setQrReference(upiRefNo);
                        }
                        Logger.logDebug("aa String : " + additionalData);
                        builder.append(new StringBuilder("62")
                                .append(additionalData.length() < 10 ? "0" + additionalData.length()
                                : Integer.valueOf(additionalData.length())).append(additionalData).toString());
                    } else if (tag.equals("63")) {
                        // 6304 is the CRC tag and length; the CRC, computed over everything before
                        // it plus this header, is appended after the loop.
                        builder.append("6304");
                    } else {
                        Logger.logInfo("TAG Else:::::true");
                        if (!tag.equals("28")) {
                            // Any other tag copies the stored tag value with its length. A missing
                            // value throws JSONException, and the whole build returns an empty
                            // string.
                            builder.append(tag.concat(qrData.getString("tag".concat(tag)).length() < 10
                                    ? "0" + qrData.getString("tag".concat(tag)).length()
                                    : String.valueOf(qrData.getString("tag".concat(tag)).length()))
                                    .concat(qrData.getString("tag".concat(tag))));
                        }
                    }
                } else {
                    builder.append("");
                }
            }
            Logger.logInfo("Generated String:::::::" + builder.toString());
            String crc = NetworkUtils.computeCrc(builder.toString());
            Logger.logInfo("Generated CRC String:::::::" + crc);
            String qrString = builder.append(crc).toString();
            Logger.logInfo("Entire String::::" + qrString);
            return qrString;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    public void sendHandlerMessage(int what) {
        try {
            // A failure while posting, including a null commandHandler, is passed to ErrorReporter
            // instead of being thrown to the caller.
            Message message = new Message();
            message.what = what;
            commandHandler.sendMessage(message);
        } catch (Exception e1) {
            new ErrorReporter(e1, " sendMsg", this);
        }
    }

    public String getGroupName() {
        return groupName;
    }

    /** Resets the offline stores and starts a handshake. */
    public void resetStoresAndHandshake() {
        // Resets the cache and external stores here; startHandshake resets the internal store too,
        // so every store starts fresh before HAND_SHAKE is posted.
        cacheProvider.resetKeys();
        if (isSdCardPresent()) {
            backupWriter.resetKeys();
        }
        startHandshake();
    }

    public boolean isInAppMode() {
        return inAppMode;
    }
//tid + datetime
    public String readerSerial;
    public String requestNii;
    public  String field55Data;
    public String keyStatusCheck;
    public String responseMethodName;
    public String cardPassMsg;
    public UpdateTcStore offlineDataSource;


    public String getUserId(){
        SharedPreferences sharedPref = prefs;
        // Falls back to 197 when no user id has been stored by a sign-in reply.
        String userId = sharedPref.getString("userID", "197");
        return userId;
    }

    /**
     * Reports a financial reply. A tcResult other than 1, a missing one included, is a decline
     * reported through handleFailure. Otherwise a set socket with a tvr reports success by type,
     * USB and two named models post TRANSACTION_RECEIPT, and other readers report success by type.
     */
    public final void handleTransactionResult(TransactionMessage msg)
    {
        JSONObject resultData = msg.data;
        String tcResult = this.getJsonString(resultData, "tcResult");
        String transactionType1 = this.getJsonString(resultData, "transactionType");
        Logger.logDebug("Transaction Type "+transactionType1);
        this.clearKeyBytes();
        this.transactionId = this.getJsonString(resultData, "transactionId");

        if (tcResult == null || !tcResult.equals("1")) {
                    try {
                    resultData = msg.data;

                    resultData.put("isSignatureRequired", false);

                    // An authCode of 3030 gives the card-declined text; any other code uses
                    // declineMessage.
                    String message = this.authCode.equals("3030") ? "Transaction declined by card" : this.declineMessage;
                    resultData.put("message", message);
            if("PWCB".equalsIgnoreCase(transactionType1)){
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);

                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, PosApp.TransactionType.PWCB);
            }
            else if ("CBWP".equalsIgnoreCase(transactionType1)) {
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);
                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, PosApp.TransactionType.CBWP);
            } else {
                resultData = msg.data;
                resultData.put("isSignatureRequired", false);
                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                paymentFlow.handleFailure(resultData, PosApp.TransactionType.SALE);
            }
        } catch (Exception ex) {
                    new ErrorReporter(ex, " handleupdatetcc", this);
        }

            return;

        }  //end of declined transaction

        // The socket is cleared before reporting, so a later result without a new socket takes the
        // reader branches.
        if(this.bluetoothSocket !=null &&  !"NA".equalsIgnoreCase(this.getJsonString(resultData, "tvr")))
        {
            this.bluetoothSocket=null;
            try{
                    if("PWCB".equalsIgnoreCase(transactionType1)) {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, PosApp.TransactionType.PWCB);
                    }
                    else if("CBWP".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, PosApp.TransactionType.CBWP);

                    }
                    else if("CASH_WITHDRAWAL".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, PosApp.TransactionType.CASH_WITHDRAWAL);

                    }
                    else if("BALANCE ENQUIRY".equalsIgnoreCase(transactionType1))
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, PosApp.TransactionType.BALANCE_ENQUIRY);

                    }

                    else
                    {
                        resultData = msg.data;
                        resultData.put("isSignatureRequired", false);
                        PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                        paymentFlow.handleSuccess(resultData, PosApp.TransactionType.SALE);
                    }
                    Logger.logInfo("getPostType in updateTcApi:: "+ this.postType);
                } catch (Exception ex) {
                    new ErrorReporter(ex, " handle updatetc", this);
                }

            } else {
                    if((this.connectionMode!=null && this.connectionMode.toLowerCase().equals("usb")) || "QPOS".equalsIgnoreCase(this.deviceModel) || "MPOS".equalsIgnoreCase(this.deviceModel)) {

                        if(tcResult.equals("1")) {

                            this.clearKeyBytes();
                            this.transactionId = this.getJsonString(resultData, "transactionId");
                            // For these readers a receipt request is posted instead of success
                            // being reported here.
                            this.postTransaction(PosApp.TransactionType.TRANSACTION_RECEIPT);


                        } else {
                            Logger.logDebug("Transaction declined");
                        }

                    } else {
                        try{
                            if("PWCB".equalsIgnoreCase(transactionType1)) {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, PosApp.TransactionType.PWCB);
                            }
                            else if("CBWP".equalsIgnoreCase(transactionType1))
                            {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, PosApp.TransactionType.CBWP);
                            }

                            else
                            {
                                resultData = msg.data;
                                resultData.put("isSignatureRequired", false);
                                PaymentFlow paymentFlow = (PaymentFlow) this.sessionListener;
                                paymentFlow.handleSuccess(resultData, PosApp.TransactionType.SALE);
                            }
                        } catch (Exception ex) {
                            new ErrorReporter(ex, " handleupdatetc::", this);
                        }

                    }
            }


    }

    /**
     * PNG ignores the quality value. Base64.DEFAULT inserts line breaks in the output, unlike the
     * NO_WRAP used elsewhere in this class.
     */
    public  String encodeBitmapToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byt = byteArrayOutputStream.toByteArray();


        String encodedImage = Base64.encodeToString(byt, Base64.DEFAULT);
        return encodedImage;
    }
    public void repost(PosApp.TransactionType postTupe)
    {
        this.postTransaction(postTupe);
    }
    /**
     * Creates a controller for the mode, creates the shared CardTradeHandler on the first call
     * only, and attaches it as the callback on the main looper. A null controller reports MD38,
     * and an already connected session calls connect().
     */
    public final void openDevice(PosController.CommunicationMode connection) {
        Logger.logDebug("open");
        this.deviceSession = PosController.createController(connection);
        Context context = this.appContext;
        PosApplication posApplication = PosApplication.getInstance(context);
        PosController posController = this.deviceSession;
        // The handler is created once, so it keeps the first controller even after later calls
        // replace deviceSession.
        if (CardTradeHandler.instance == null) {
            CardTradeHandler.instance = new CardTradeHandler(context, posApplication, posController, null);
        }
        CardTradeHandler dragdroptrade = CardTradeHandler.instance;
        this.deviceState = dragdroptrade;
        if (this.deviceSession == null) {
            Boolean bool = false;
            this.setResultData("open", bool, "MD38", this.getFieldValue("MD38"),"","", null);
            return;
        } else {
            Context context2 = this.appContext;
            this.deviceSession.initialize(context2);
            Handler handler = new Handler(Looper.getMainLooper());
            this.deviceSession.attachCallback(handler, this.deviceState);
            if (this.deviceSession.isConnected()) {
                this.deviceSession.connect();
                return;
            }
        }
    }

    /**
     * Returns NA for a missing key; json must not be null, since has() is called on it.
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
     * Saves a transaction locally while offline and reports it. VOID looks up the user's row by
     * cardSeq as txnCounter and reuses its amount (negated), card, type and data; other types take
     * the masked PAN from the transaction map. Rows go to every store, the internal insert's id
     * decides success or failure, and the reader is reconnected.
     */
    public void processOfflineTransaction(String operation, String userId)
    {
        PosApp.TransactionType postTupe = PosApp.TransactionType.SALE;

                Logger.logDebug("REQUEST MSG::::::::::"+this.authToken);
                if(this.transactionType.equalsIgnoreCase("VOID")){



                    String uid = this.deviceId;


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String date_time = sdf.format(new Date());
                    System.out.println(date_time);
                    String cardNumber = "";
                    String txnCounter = this.cardSeq;
                    OfflineDataStore transactionDatabase = this.bluetoothHelper;

                    String username = null;
                    username = this.getSavedUserName();

                    // Looks up the stored offline transaction that the void refers to
                    UpdateTcStore dataSource = new UpdateTcStore(transactionDatabase.context);
                    AppDatabase dataHelper = dataSource.dbHelper;
                    SQLiteDatabase database = dataSource.database;
                    Logger.logDebug("getOfflineVoidData txnCounter::::::::" + txnCounter);
                    dataHelper.jsonData = new JSONObject();
                    // sqlEscapeString doubles quotes and wraps each value in single quotes.
                    String query = "SELECT * FROM OFFLINEDataTable WHERE txnCounter = " + DatabaseUtils.sqlEscapeString(String.valueOf(txnCounter))
                            + " AND " + "username" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(username)) + ";";
                    Cursor cursor = ViewUtils.rawQueryLogged("Select Query Internal Database", query, database, query, null);
                    Logger.logDebug("Cursur Count" + cursor.getCount());
                    if (cursor.moveToNext()) {
                        try {
                            Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                                    + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                            dataHelper.jsonData.put("txnCounter", cursor.getString(7).toString());
                            dataHelper.jsonData.put("amount", cursor.getString(8).toString());
                            dataHelper.jsonData.put("cardNumber", cursor.getString(9).toString());
                            dataHelper.jsonData.put("batchNumber", cursor.getString(11).toString());
                            dataHelper.jsonData.put("transactionType", cursor.getString(13).toString());
                            dataHelper.jsonData.put("cardType", cursor.getString(14).toString());
                            dataHelper.jsonData.put("mid", cursor.getString(15).toString());
                            dataHelper.jsonData.put("tid", cursor.getString(16).toString());
                            dataHelper.jsonData.put("cardCategory", cursor.getString(17).toString());
                            dataHelper.jsonData.put("transactionData", cursor.getString(18).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject offlineVoidData = dataHelper.jsonData;


                    // No stored row: the delivery latch is reset so the MD61 result reaches the
                    // app, and connect() runs here and again after the branch.
                    if(offlineVoidData.length()==0){
                        this.setResponseFlag("Offline void", false);
                        this.setResultData("Offline "+ this.transactionType, false, "MD61", "No transaction found for given transaction id", "NA", "NA", null);
                        this.deviceSession.connect();
                    } else {
                        try {
                            String amount = offlineVoidData.getString("amount");
                            // Example: a stored amount of 100.00 becomes -100.00.
                            this.amount2 = "-"+amount;
                            cardNumber = offlineVoidData.getString("cardNumber");
                            this.setCardType(offlineVoidData.getString("cardType"));
                            this.cardCategory = offlineVoidData.getString("cardCategory");
                            this.amountHex = offlineVoidData.getString("transactionData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The bill number is billSeq, a colon and uid, where uid is deviceId, the
                        // tid plus milliseconds set by postTransaction.
                        String offlineBillNumber =billSeq+":"+uid;

                        long id = this.bluetoothHelper.insertOfflineTransaction(operation, this.getSavedUserName(), this.authToken, this.getOfflineDeviceId(),userId, "userId="+this.getUserId(), uid, this.amount2, cardNumber, date_time, this.getBatchNumber2(), offlineBillNumber, this.transactionType, this.cardType, this.getMid(), this.getTid(), this.cardCategory, this.amountHex);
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

                            // On failure the message is also posted to mainHandler3 as a
                            // MessageRunnable.
                            this.mainHandler3.post(new MessageRunnable(this, responseMessage));
                        }
                    }
                    this.deviceSession.connect();


                } else {


                    String uid = this.deviceId;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String date_time = sdf.format(new Date());
                    System.out.println(date_time);
                    String cardNumber;
                    // A maskedPAN without * is treated as unmasked and passed through maskPan.
                    if (this.getTransactionMap().get("maskedPAN") != null) {
                        cardNumber = this.getTransactionMap().get("maskedPAN");
                        if(!cardNumber.contains("*")){
                            cardNumber = maskPan(cardNumber);
                            PosViewUtils.logValue("Card digits:::::", cardNumber);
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

                        this.mainHandler3.post(new MessageRunnable(this, responseMessage));
                    }
                    this.deviceSession.connect();


                }


    }


    /**
     * Records the post type, then sends or refuses. Online with the isOnline flag sends anything;
     * online in offline-only mode sends only sign-in, key and offline-post types. With no network,
     * offline mode with an offline key sends SALE or VOID. Other cases report MD65 or MD17.
     */
    public void postTransaction(PosApp.TransactionType postType) {


        this.setPostType(postType);
        Logger.logDebug(" POST TYPE "+ postType);
        if(this.isNetworkConnected()) {
            if(this.isOnline()) {
                this.qposHelper.startFlow(postType);
            } else if (this.isOffline()) {

                if(postType == PosApp.TransactionType.SIGN_IN || postType == PosApp.TransactionType.FETCH_OFFLINE_KEY || postType == PosApp.TransactionType.HAND_SHAKE ||
                        postType == PosApp.TransactionType.INITIALIZATION_FETCH_OFFLINE_KEY || postType == PosApp.TransactionType.OFFLINE_SIGN_IN ||
                        postType == PosApp.TransactionType.INITIALIZATION_HAND_SHAKE || postType == PosApp.TransactionType.KEY_SYNC ||
                        postType == PosApp.TransactionType.KEY_SYN_SIGN_IN || postType == PosApp.TransactionType.OFFLINE_POST || postType == PosApp.TransactionType.KEY_SYNC_OFFLINE) {
                    this.qposHelper.startFlow(postType);

                } else {
                    this.setResultData("Post", false, "MD65", "Could not perform transaction in online mode", "00","00", null);
                }
            } else {
                // Online with both mode flags false still sends the request.
                this.qposHelper.startFlow(postType);
            }


        } else {
            if(this.isOffline() && this.isOfflineKeyAvailable()) {
                if(postType == PosApp.TransactionType.SALE || postType == PosApp.TransactionType.VOID){



                    long milliseconds = new Date().getTime();
                    System.out.println("Time in Milliseconds: " + milliseconds);


                    // Example: tid T1 at 12345 ms gives deviceId T112345, used later as the
                    // offline uid and as the bill-number suffix.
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
	public PaymentFlow networkHelper;
	public String statusMessage;
	public HashMap<String, String> extraFields;
	public String cardScheme;

	/**
	 * No-context constructor: it resets defaults but leaves appContext, prefs, handlers and stores
	 * null, so methods that use them need the Context constructor.
	 */
	public PosApplication() {
		super();
		busy = false;
		transactionType = "SALE";
		amount2 = "00";
		transactionId = "";
		cardCategory = "";
		cardSeq = "";
		receiptItems = new JSONArray();
		tlvArray = new JSONArray();
		amountHex = "";
		transactionMap = new HashMap<>();
	}

	/**
	 * Handles a reply that failed, choosing by qposHelper.currentStep. Financial types report a
	 * timeout or an MD23 failure by reader model; receipt, logon and TMK steps pass the host's
	 * description to handleFailure. Key-sync sign-ins restore the offline key and report an
	 * initialization failure, and the rest report fixed messages.
	 */
	public final void handleTransactionResult2(final TransactionMessage result) {
		busy = false;
		final PosApp.TransactionType op = qposHelper.currentStep;
		connection = result;
		// transactionId is NA from here on, whatever the reply holds.
		transactionId = "NA";

		switch (qposHelper.currentStep) {
			case SALE:
			case PRE_AUTH:
			case CBWP:
			case PWCB:
			case CASH_WITHDRAWAL:
			case BALANCE_ENQUIRY:
			case EMI_SALE:
				try {
					final JSONObject dataMap = result.data;
					final String transactionMode = getTransactionMap()
							.get("transactionMode");
					Logger.logInfo("Transaction Mode :-" + transactionMode
							+ "::\n json" + dataMap);
					// errorText must not be null here; a blank value with pinRequired is treated
					// as a timeout.
					if (pinRequired
							&& "".equalsIgnoreCase(errorText.trim())) {
						resetPos();
						setResultData("Timeout Case", false, "MD42",
								getFieldValue("MD42"), "", "", null);
					} else {
						// For balance enquiries, the reply's balanceAmount replaces amount2.
						if (this.qposHelper.currentStep == PosApp.TransactionType.BALANCE_ENQUIRY) {
							this.amount2 = getJsonString(dataMap,
									"balanceAmount");
						}
						// In mode 1 a chip reply is first sent back to the reader; the failure is
						// reported only when processDataMap does not take it.
						if ("1".equals(transactionMode)) {
							if (dataMap == null
									|| !this.processDataMap(result)) {
								if ("MIURA".equalsIgnoreCase(
										deviceModel)) {
									String msg_ = binText;
									StringBuilder stringBuilder = new StringBuilder()
											.append(String.valueOf(
													getFieldValue("MD23")));
									String errorDescription = result.description;
									setResultData("miura", false, msg_, stringBuilder.append(
											"\n")
											.append(errorDescription)
											.toString(), "", "", null);
									cardReader.displayMessage(
											"Transaction Declined");
									cardReader.close();
								} else {
									if (((this.connectionMode != null) && (this.connectionMode
											.toLowerCase().equals("usb")))
											|| ("QPOS".equalsIgnoreCase(
													deviceModel))
											|| ("MPOS".equalsIgnoreCase(
													deviceModel))) {
										Logger.logDebug(
												"Failure transaction mode 1");
										String msg_ = binText;
										StringBuilder stringBuilder = new StringBuilder()
												.append(String.valueOf(
														getFieldValue("MD23")));
										String errorDescription = result.description;
										setResultData("qpos", false, msg_, stringBuilder.append(
												"\n")
												.append(errorDescription)
												.toString(), "", "", null);
										resetPos();
									}
								}
							}

						} else {
							if ("MIURA".equalsIgnoreCase(deviceModel)) {
								final String msg_ = this.binText;
								final StringBuilder stringBuilder = new StringBuilder()
										.append(String
												.valueOf(this.getFieldValue(
														"MD23")));
								final String errorDescription = result.description;
								this.setResultData("else---miura", false, msg_,
										stringBuilder.append("\n")
												.append(errorDescription)
												.toString(),"","",null);
							} else {
								if (((this.connectionMode != null) && (this.connectionMode
										.toLowerCase().equals("usb")))
										|| ("QPOS".equalsIgnoreCase(
												deviceModel))
										|| ("MPOS".equalsIgnoreCase(
												deviceModel))) {
									this.resetPos();

									final String msg_ = this.binText;
									final StringBuilder stringBuilder = new StringBuilder()
											.append(String
													.valueOf(this.getFieldValue(
															"MD23")));
									final String errorDescription = result.description;
									this.setResultData("else---qpos", false,
											msg_,
											stringBuilder.append("\n")
													.append(errorDescription)
													.toString(),"","",null);
								}
							}

						}
					}
				} catch (final Throwable throwable) {
					// sneakyThrow passes the original throwable on unchanged, checked or not.
					throw sneakyThrow(throwable);
				}
				break;
			case REPRINT:
			case ENQUIRY_INVOICE:
				try {
					// Reprint and invoice lookups leave offline mode and report the host's
					// description, or a fixed text when it is blank.
					this.offlineMode = false;

					final JSONObject json = result.data;
					final String message = result.description;
					String msg;
					if (message != null && !"".equals(message.trim())) {
						if (json != null) {
							msg = result.description;
							((PaymentFlow) sessionListener).handleFailure(json.put("message",
									msg), op);
						} else {
							msg = result.description;
							((PaymentFlow) sessionListener)
									.handleFailure(
											new JSONObject()
													.put("message",
															msg),
											op);
						}
					} else {
						((PaymentFlow) sessionListener).handleFailure(
								new JSONObject().put(
										"message", "Could not fetch transaction receipt"),
								op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}
				break;
			case KEY_SYN_SIGN_IN:
				Logger.logDebug("Offline sign in initialization failed");
				// The offline DES key is put back as the main key and the offline device id
				// restored before the failure is reported; three cases share this code.
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			// No callback is made for these two types.
			case KEY_SYNC_OFFLINE:
			case REFRESH_OFFLINE_KEY:
				break;
			case TMK_DOWNLOAD:
				try {
					JSONObject result_ = result.data;
					String message_ = result.description;
					if (message_ != null && !"".equals(message_.trim())) {
						final String message = result.description;
						((PaymentFlow) sessionListener)
								.handleFailure(result_.put("message", message),
										op);
					} else {
						((PaymentFlow) sessionListener).handleFailure(
								result_.put("message", "TMK Download Failed."),
								op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}

				break;
			case OFFLINE_SIGN_IN:
				Logger.logDebug("Offline initialization failed");
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			case KEY_SYNC:
				Logger.logDebug("Offline initialization failed");
				this.bluetoothHelper
						.insertMainKey(this.bluetoothHelper.getOfflineDes());
				this.saveDeviceId2(
						this.bluetoothHelper.getOfflineDeviceId());
				this.setResultData("Offline initialization failed", false,
						this.binText, "INITIALIZATION FAILED\n", "", "", null);
				break;
			case EMAIL_RECEIPT:

				try {
					((PaymentFlow) sessionListener).handleFailure(new JSONObject().put(
							"message", "Sorry, Email not delivered."), op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case SMS_RECEIPT:
				try {
					((PaymentFlow) sessionListener).handleFailure(new JSONObject().put(
							"message", "Sorry, the sms was not delivered."), op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case LOGON:
				try {
					final JSONObject json = result.data;
					final String message = result.description;
					if (message != null && !"".equals(message.trim())) {
						final String msg = result.description;
						((PaymentFlow) sessionListener)
								.handleFailure(json.put("message", msg), op);
					} else {
						((PaymentFlow) sessionListener)
								.handleFailure(
										json.put("message", "Logon Failed."),
										op);
					}
				} catch (final JSONException e) {
					throw sneakyThrow(e);
				}

				break;
			case BHARAT_QR:
				final SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(this.appContext).edit();
				// Marks the saved QR data as NA with commit, without any callback.
				edit.putString("bharatQR_Data", "NA");
				edit.commit();
				break;
			case CHECK_INVOICE:

				try {
					((PaymentFlow) sessionListener).handleFailure(new JSONObject().put(
							"message", "Error report. Please contact acmepay"),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			case INITIALIZATION_FETCH_OFFLINE_KEY:
				try {
					((PaymentFlow) sessionListener).handleFailure(new JSONObject().put(
							"message",
							"Connection timeout. Please check you internet connection and try again."),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
			default :
				try {
					((PaymentFlow) sessionListener).handleFailure(new JSONObject().put(
							"message",
							"Connection timeout. Please check you internet connection and try again."),
							op);
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				break;
		}
	}

	/**
	 * True only for an object whose result maps to SUCCESS or DA; a missing result passes null to
	 * fromCode.
	 */
	public final boolean isResponseSuccessful(final JSONObject json) {
		if (json != null && !json.equals("")) {
			Logger.logInfo("Response::::::" + json.toString());
			String resultCode = null;
			try {
				resultCode = json.getString("result");
			} catch (final JSONException e) {
				resultCode = null;
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger.logInfo(sw.toString());
			}

			final TransactionMessage result = TransactionMessage
					.fromCode(resultCode);
			if (result == TransactionMessage.SUCCESS
					|| result == TransactionMessage.DA) {
				Logger.logInfo(">>Service response success: " + result);
				return true;
			} else {
				Logger.logInfo(">>Service response fail: " + result);
				return false;
			}
		} else {
			return false;
		}
	}

	public void setResultData(final String message,
			final Boolean successFlag, final String tagId,
			final String tagValue, final String binType, final  String referenceNo,
			JSONObject json) {
		Logger.logInfo(
				"-------------setObjectOfResultData  Called::::::::"
						+ message + "\n" + tagId);
		// Builds a new PendingTxn and posts code 1013 so commandController receives it on the
		// handler; tagValue and successFlag must not be null.
		resultData = new PendingTxn();
		resultData.enabled = successFlag;

		// An MD23 text that mentions transaction history is reported under MD43 instead.
		if (tagValue.contains("check Transaction History") && tagId.equalsIgnoreCase(
				"MD23")) {
			resultData.note = "MD43";
		} else {
			resultData.note = tagId;
		}

		resultData.terminalId = tagValue;

		try {
			if (json == null) {
				json = new JSONObject();
			}
			// Failures always carry result Failed, replacing any result the caller's object had.
			if (!successFlag) {
				if (json.has("result")) {
					json.remove("result");
				}
				json.put("result", "Failed");
			}
			if (this.cardDetailsMode) {
				json.put("transType", "CARD_DETAILS");
			} else {
				json.put("transType", currentState);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		// The reference is the JSON text; the caller's object is changed in place.
		resultData.reference = json + "";

		sendHandlerMessage(1013);
	}

	public void saveJsonData(final JSONObject json) {
		final OfflineDataStore helper = this.bluetoothHelper;
		final String text = json.toString();
		final UpdateTcStore store = new UpdateTcStore(helper.context);
		// 3DES-encrypts the JSON text with the storage key and saves it under key json.
		final String encoded = NetworkUtils.encrypt3Des(helper.getStorageKey(), text);
		store.dbHelper.saveKey(store.database, "json", encoded);
	}

	public void setResponseFlag(final String ksn, final boolean isSuccess) {
		Logger.logInfo(new StringBuilder(ksn)
				.append(">>>>>>setResponseFlag::::").append(isSuccess)
				.toString());
		// dukptReady doubles as the result-delivery latch that the 1013 handler checks.
		dukptReady = isSuccess;
	}


	public void setTransactionMap(final Map<String, String> map) {

		Logger.logInfo("$$$$$$$$$$$$$$$$$$");

		Logger.logDebug("Transaction Map Before" + map);
		Logger.logDebug("Transaction GET Map Before"
				+ transactionMap);
		if (getTransactionMap() != null) {
			// A non-null map outside offline mode is copied into a fresh HashMap with
			// transactionTypeId added; offline mode or a null map leaves only tcResult=1. Example:
			// typeId 29 adds transactionTypeId 29.
			if (map != null && !this.offlineMode) {
				transactionMap = new HashMap<>();
				transactionMap.putAll(map);
				transactionMap.put("transactionTypeId",
						"" + this.outputListener.typeId);
			} else if (this.offlineMode || map == null) {
				transactionMap = new HashMap<>();
				transactionMap.put("tcResult", "1");
			}

		}
		Logger.logInfo(
				"Transaction GET Map After" + transactionMap);
	}

	public PosApp.TransactionType getCurrentTransaction() {
		return this.currentState;
	}

    public String getMerchantId() {
        return merchantId;
    }

	/**
	 * The receipt getters from here to getCurrencyCode return fixed values, null for the
	 * transaction fields.
	 */
	public String getTerminalId() {
		return null;
	}

	public String getBatchNumber() {
		return null;
	}

	public String getCardNumber() {
		return null;
	}

	public String getReferenceNumber() {
		return null;
	}

	public String getInvoiceNumber() {
		return null;
	}

	public String getReceiptNumber() {
		return null;
	}

	public String getProtocolVersion() {
		return "2";
	}

	public String getLibraryVersion() {
		return "acmepayJar_v_1.1.0.0006.87";
	}

	public void onStatusUpdate(final String message) {

	}

	public String getCardHolderName() {
		return null;
	}

	public String getCurrencyCode() {
		return null;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the throwable passes through unchanged; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
    public ArrayList<String> allowedTxnTypes;
    public boolean onlineMode;
    public String username;
    public String offlineBins;

    /**
     * Marks the row whose txnCounter is transId as OFFLINE_FAILED in each store, so OFFLINE-only
     * queries skip it until updateOfflineStatus runs.
     */
    public void markOfflineFailed(String transId) {
        UpdateTcStore offlineSession = new UpdateTcStore(bluetoothHelper.context);
        SQLiteDatabase offlineDb = offlineSession.database;
        Logger.logDebug("Offline Failed Updated");
        offlineDb.execSQL("UPDATE OFFLINEDataTable SET status = 'OFFLINE_FAILED' WHERE txnCounter = ?",
                new Object[]{transId});

        DatabaseSession cacheSession = new DatabaseSession(cacheProvider.context, cacheProvider.getDatabasePath());
        SQLiteDatabase cacheDb = cacheSession.database;
        Logger.logDebug("Offline Failed Updated");
        cacheDb.execSQL("UPDATE OFFLINEDataTable SET status = 'OFFLINE_FAILED' WHERE txnCounter = ?",
                new Object[]{transId});
        if (isSdCardPresent()) {
            DatabaseSession externalSession = new DatabaseSession(backupWriter.context, backupWriter.sdCardPath);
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
        // Prefers the internal store's device id and falls back to its offline device id when that
        // is null or empty.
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



    /**
     * Returns the live map, not a copy, so callers that put into it change the current
     * transaction.
     */
    public Map<String, String> getTransactionMap() {
        Logger.logDebug("GET TRANSACTION" + transactionMap.keySet());
        return transactionMap;
    }


    public String getFieldValue(String key) {
        int listSize = fieldValues.length;
        // Key MDn maps to fieldValues[n-1]; for example MD23 gives index 22. The key must be two
        // letters followed by digits.
        int index = Integer.parseInt(key.substring(2));
        try {
            if (index <= listSize) {
                return fieldValues[index - 1];
            }
            // An index past the end of the array reports MD34 and returns an empty string.
            setResultData("onRequestQposDisconnected", false, "MD34", getFieldValue("MD34"), "", "", null);
        } catch (Exception ex) {
            new ErrorReporter(ex, " get hashmap", this);
        }
        return "";
    }

    /**
     * Dispatches an approved host reply on qposHelper.type. Sign-in types store user, session and
     * keys and choose the mode; key replies store the offline key and terminal data; financial
     * replies go to handleTransactionResult; most others pass the data to handleSuccess.
     */
    public final void handleResponse(TransactionMessage response) throws JSONException {
        PosApp.TransactionType offlineKeyType = PosApp.TransactionType.FETCH_OFFLINE_KEY;
        PosApp.TransactionType saleType = PosApp.TransactionType.SALE;
        // busy stays true after this; handleTransactionResult2 and reset() clear it.
        busy = true;
        PosApp.TransactionType postType = qposHelper.type;
        Logger.logInfo("postType--" + postType);
        // DES3Key is dropped from the data before it is logged or passed on.
        response.data.remove("DES3Key");
        Logger.logInfo("\nresponseType--" + response + "\n@@@@@@@@@@@@" + response.data);
        connection = response;
        switch (postType) {

            case SIGN_IN:
                // The PIN hash is stored only when label is set and a PIN was given.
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
                // The session id is stored 3DES-encrypted under buildDefaultKey; decryptSessionId
                // reverses it.
                prefs.edit().putString("sessionID", NetworkUtils.encrypt3Des(buildDefaultKey(), getJsonString(response.data, "sessionId"))).apply();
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

                // When the internal key table has more keys than the cache store's, the DES key, a
                // new temp key, the offline key and the key pair are copied across; the external
                // store gets the same check.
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


                // isOffline 1 means offline only and fetches the offline key without a success
                // callback; 2 means both and fetches it too; other values mean online only and
                // report success. The BIN-version check runs after the last two.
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
                        ((PaymentFlow) sessionListener).handleSuccess(response.getData(), postType);
                    }


                    if (json.has("offlineBINversion")) {
                        if (!getJsonString(json, "offlineBINversion").equals("NA")) {
                            // Mode 2 is chosen only when the stored BIN version equals the host's
                            // and the BIN file holds over 1 KB; otherwise mode 1. The host version
                            // is stored either way.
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
                    // With no isOffline field, a current OFFLINE_HISTORY or OFFLINE_POST continues
                    // to that action instead of reporting the sign-in.
                    if ("OFFLINE_HISTORY".equalsIgnoreCase(String.valueOf(getCurrentTransaction()))) {
                        fetchOfflineHistory();
                    } else if ("OFFLINE_POST".equalsIgnoreCase(String.valueOf(getCurrentTransaction()))) {
                        try {
                            comparePostedData(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((PaymentFlow) sessionListener).handleSuccess(response.getData(), postType);

                    }

                }

                break;

            // Invoice and reprint replies leave online mode before reporting.
            case ENQUIRY_INVOICE:
            case REPRINT:
                onlineMode = false;
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);
                break;

            // Logon and TMK successes add a fixed message to the reply before reporting.
            case LOGON:
                ((PaymentFlow) sessionListener).handleSuccess(response.data.put("message", "Logon Successful."), postType);
                break;
            case TMK_DOWNLOAD:
                ((PaymentFlow) sessionListener).handleSuccess(response.data.put("message", "TMK Downloaded."), postType);
                break;
            case CHEQUE:
            case CASH:
            case UPI_PAY:
            case VOID:
            case UPI_STATUS:
            case TIP:
                // These types report directly after keeping transactionId; CASHBACK reads it from
                // transactionID with a capital D.
                transactionId = getJsonString(response.data, "transactionId");
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);
                break;
            case CASHBACK:
                transactionId = getJsonString(response.data, "transactionID");
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);
                break;
            // Signature replies drop the key bytes first.
            case SIGNATURE:
                clearKeyBytes();
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);

                break;
            case KEY_SYN_SIGN_IN:
                saveAcquirerConfig(response);
                JSONObject jsonObject = response.data;
                saveAcquirerConfig(response);
                prefs.edit().putString("userID", getJsonString(response.data, "userId")).apply();
                prefs.edit().putString("sessionID", NetworkUtils.encrypt3Des(buildDefaultKey(), getJsonString(response.data, "sessionId"))).apply();
                // KEY_SYN_SIGN_IN stores user and session like sign-in, but copies no offline key
                // to the other stores.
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


                // isOffline 1 or 2 continues with INITIALIZATION_FETCH_OFFLINE_KEY; any other
                // value, or no field, clears the offline key in every store and reports MD63.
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
                        if (isSdCardPresent()) {
                            backupWriter.storeOfflineKey("");
                        }
                        setResultData("IsOffline 0", true, "MD63", getFieldValue("MD63"), "NA", "NA", null);
                    }
                } else {
                    bluetoothHelper.storeOfflineKey("");
                    cacheProvider.storeOfflineKey("");
                    if (isSdCardPresent()) {
                        backupWriter.storeOfflineKey("");
                    }
                    setOnline(true);
                    prefs.edit().putString("userID", getJsonString(response.getData(), "userId")).apply();
                    prefs.edit().putString("sessionID", NetworkUtils.encrypt3Des(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                    // username and name are both set from getSerialNumber, which returns the
                    // username field.
                    prefs.edit().putString("username", getSerialNumber()).apply();
                    prefs.edit().putString("name", getSerialNumber()).apply();
                    Logger.logDebug("PIN::::: ****");
                    prefs.edit().putString("password", getPin()).apply();
                    setResultData("IsOffline 0", true, "MD63", getFieldValue("MD63"), "NA", "NA", null);

                }


                break;
            case INITIALIZATION_FETCH_OFFLINE_KEY:
                try {
                    // The reply's message text is rendered as a QR code and reported as UPI_QR.
                    handleQrCode(response.data.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // REFRESH_OFFLINE_KEY only chains to KEY_SYNC_OFFLINE.
            case REFRESH_OFFLINE_KEY:
                postTransaction(PosApp.TransactionType.KEY_SYNC_OFFLINE);
                break;

            case KEY_SYNC_OFFLINE:
                // A new offline temp key is stored first, then the reply's offline key in every
                // store.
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
                // The reply's batchNumber is passed to setMerchantName.
                setMerchantName(jsonOffline.getString("batchNumber"));


                if (getPin() != null && !"".equals(getPin().trim())) {
                    bluetoothHelper.storePinSha1(getPin());
                    cacheProvider.savePinSha1(getPin());
                    if (isSdCardPresent()) {
                        backupWriter.savePinSha1(getPin());
                    }

                }


                prefs.edit().putString("userID", getJsonString(response.getData(), "userId")).apply();
                prefs.edit().putString("sessionID", NetworkUtils.encrypt3Des(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                prefs.edit().putString("username", getSerialNumber()).apply();
                prefs.edit().putString("name", getSerialNumber()).apply();
                Logger.logDebug("PIN::::: ****");
                prefs.edit().putString("password", getSavedPassword()).apply();
                saveLoginTime();
                clearReferenceNo();
                // In online mode the queued offline rows are posted now; otherwise OfflineService
                // is started.
                if (isOnline()) {
                    postOfflineData();
                } else {
                    Intent serviceIntent = new Intent(getAppContext(), OfflineService.class);
                    getAppContext().startService(serviceIntent);
                }
                break;

            // Chains: KEY_SYNC posts OFFLINE_SIGN_IN, and INITIALIZATION_HAND_SHAKE posts
            // KEY_SYN_SIGN_IN.
            case KEY_SYNC:
                Logger.logInfo("Initialization handshake response success");
                postTransaction(PosApp.TransactionType.OFFLINE_SIGN_IN);
                break;

            case INITIALIZATION_HAND_SHAKE:
                Logger.logInfo("Handling Key Sync Response in response handler");
                postTransaction(PosApp.TransactionType.KEY_SYN_SIGN_IN);
                break;

            case OFFLINE_SIGN_IN:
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

                    // offlineBins is optional here, while FETCH_OFFLINE_KEY reads it
                    // unconditionally.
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
                    prefs.edit().putString("sessionID", NetworkUtils.encrypt3Des(buildDefaultKey(), getJsonString(response.getData(), "sessionId"))).apply();
                    prefs.edit().putString("username", getSerialNumber()).apply();
                    prefs.edit().putString("name", getSerialNumber()).apply();
                    Logger.logDebug("PIN::::: ****");
                    prefs.edit().putString("password", getPin()).apply();
                    saveLoginTime();
                    clearReferenceNo();

                    ((PaymentFlow) sessionListener).handleSuccess(null, postType);
                    // After handleSuccess with null data, the success is also delivered through
                    // setResultData.
                    setResultData("Initialization Success", true, "NA", "INITIALIZATION SETUP COMPLETE", "", "", null);
                } catch (JSONException e) {
                    ((PaymentFlow) sessionListener).handleFailure(new JSONObject().put("result", "failed"), postType);
                    e.printStackTrace();
                }

                break;


            case RESET_PIN:

                System.out.println("CashBack  Enquiry Success............................");
                Logger.logDebug("Cash Back response" + response.data);
                JSONObject json2 = response.data;
                // Amounts arrive in minor units: amount 10000 and cashBackAmount 2500 give 100.00
                // and 25.00. The sale part, 75.00, goes into amount2 before message 1020 starts
                // the card read as a SALE.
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
            case CHANGE_PASSWORD:
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);
                break;

            // PAY_BALANCE_AMOUNT is handled like a financial reply.
            case PAY_BALANCE_AMOUNT:
                handleTransactionResult(response);
                break;

            case PRINT_BALANCE_SLIP:
                // For balance type 29, the reply is reported with a balance message built from
                // acquirerCode.
                if (outputListener.typeId == 29) {
                    ((PaymentFlow) sessionListener).handleSuccess(response.getData().put("message", "Your account balance is " + getAcquirerCode()), PosApp.TransactionType.BALANCE_ENQUIRY);
                } else {
                    handleTransactionResult(response);
                }
                break;


            // Financial replies keep transactionId and go to handleTransactionResult through
            // handleFinancialResponse.
            case SALE:
            case PWCB:
            case PRE_AUTH:
            case CASH_WITHDRAWAL:
            case CBWP:
            case BALANCE_ENQUIRY:
            case EMI_SALE:
                JSONObject xyz= response.data;
                transactionId = getJsonString(xyz, "transactionId");
                handleFinancialResponse(response);
                break;

            // These pass the reply data straight through to handleSuccess.
            case DETAIL_RECEIPT:
            case CHECK_INVOICE:
            case WALLET_HISTORY:
            case ADVANCE_HISTORY:
            case EMAIL_RECEIPT:
            case SMS_RECEIPT:
            case PAY_BY_LINK:
                ((PaymentFlow) sessionListener).handleSuccess(response.data, postType);
                break;
            case BHARAT_QR:
                try {
                    JSONObject jsonModel = response.getData();
                    // The reply's qrFields are saved and a QR string is built to test them;
                    // sendBharatQr builds it again to render.
                    String fields = jsonModel.getString("qrFields");
                    Logger.logInfo("BHARAT_QR_DATA: " + fields);
                    NetworkUtils.saveQrData(getAppContext(), fields);
                    Logger.logInfo("BHARAT_QR_DATA_SP: " + NetworkUtils.readQrData(getAppContext()));

                    String tlvData = buildQrString();
                    Logger.logInfo("BHARAT_QR_DATA_STRING: " + tlvData);

                    if (!tlvData.equals("")) {
                        sendBharatQr();
                    } else {
                        ((PaymentFlow) sessionListener).handleFailure(new JSONObject().put("message", "Unable to generate BQR"), PosApp.TransactionType.BHARAT_QR);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FETCH_OFFLINE_KEY:
                try {
                    // The stores are compared first without posting, so a mismatch merges them
                    // before the new key is stored.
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
                    ((PaymentFlow) sessionListener).handleSuccess(null, postType);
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



    /**
     * Only records the type; postTransaction calls this first.
     */
    public void setPostType(PosApp.TransactionType responseType) {
        Logger.logInfo("PostType" + responseType);
        Logger.logDebug("sET Post type Transaction" + getTransactionMap().keySet());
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

    public static PosApplication app;
    public String sid;
    public String requestMessage;
    public String txnCounter;
    public String status;
    public String userId;
    public String lastErrorMessage;
    public ArrayList<String> binList;
    public boolean isProcessing;
    public String errorCode;
    public String merchantId;
    public Thread readerThread;
    public String deviceType;
    public String batchNo;
    public boolean isInitialized = false;
    /**
     * Message text of the last EMV reply, set by parseEmvResponse and handleEmvData.
     */
    public String responseMessage = "NA";
    public boolean transactionComplete = false;
    /**
     * Key bytes that getEncryptedKeyData encrypts with secretKey.
     */
    public byte[] plainKeyData = null;
    /**
     * Holds tag 8A from the last EMV reply.
     */
    public String authResponseCode = "NA";
    public String serialNumber;
    public String lastCardNumber;
    public SecretKey secretKey;
    public String binVersion;
    public UpdateTcStore dbOfflineKey;


    public void appendBinsLog(String text) {
        // Does nothing unless external storage is mounted.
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
            // An IO failure reports an initialization error through setResultData.
            setResultData("Initialization", false, "NA", "Initialization Error", "NA", "NA", null);
            e.printStackTrace();
        }

    }


    public String getSavedUserName() {
        return prefs.getString("name", "");
    }

    /**
     * Builds the offline post form: requestMessage, userId and a reference id are encrypted with
     * encryptRequest2, and deviceId is added. Keys are the same for every row, so a later row
     * replaces an earlier one; the row's values are also left in sid, status, url, userId and
     * txnCounter.
     */
    public HashMap getRequestJsonFromJsonObject(JSONArray jsonarray) {
        HashMap hmapTemp = new HashMap();

        Logger.logDebug("JSON ARRAY HASHMAP" + jsonarray.length());
        for (int i = 0; i < jsonarray.length(); i++) {
            try {
                JSONObject jsonobject1 = jsonarray.getJSONObject(i);
                if (jsonobject1 != null) {
                    Logger.logDebug("JSON OBJECT " + i);

                    sid = jsonobject1.getString("id");
                    Logger.logDebug("JSON OBJECT SID " + sid);

                    deviceId = jsonobject1.getString("deviceId");
                    Logger.logDebug("JSON OBJECT Device ID read");

                    status = jsonobject1.getString("status");
                    Logger.logDebug("JSON OBJECT Status " + status);

                    requestMessage = jsonobject1.getString("requestMessage");
                    Logger.logDebug("JSON OBJECT REquest Message read");
                    url = jsonobject1.getString("url");
                    Logger.logDebug("JSON OBJECT URL " + url);
                    userId = jsonobject1.getString("userId");
                    Logger.logDebug("JSON OBJECT userId read");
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
                    // The reference id is a fixed prefix plus txnCounter before encryption.
                    hmapTemp.put("uniqueRefId", encryptRequest2("PAYDESK" + txnCounter));
                    Logger.logDebug("HMAPTEMP REquest msg in getRequest::::" + hmapTemp.keySet());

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

    /**
     * True when any offlineKey row exists, whatever its value; a query error gives false.
     */
    public boolean isOfflineKeyAvailable() {
        OfflineDataStore controller = this.bluetoothHelper;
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
            ViewUtils.logException(e, new StringBuilder(" isOfflineKeyAvailable Exception Message: "));
        }
        return available;
    }

    public void insertBinVersion(String version) {
        ViewUtils.logMessage("Insert Bin Version :::::::::::", version);
        OfflineDataStore controller = this.bluetoothHelper;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        store.dbHelper.saveKey(store.database, "OfflineBinVersion", version);
    }

    /**
     * Reports the cache store's offline rows as offlineHistory. When that list is empty and
     * external storage is mounted, the no-transactions text is reported if the internal, cache and
     * card stores all lack rows for the user; otherwise the cache list is reported again. Without
     * external storage it reports the text when internal and cache are empty, else only refreshes
     * the list.
     */
    public void fetchOfflineHistory() {
        try {
            // getOfflineTransactions() runs once for the check and again for the report, each time
            // clearing isSyncing.
            if (getOfflineTransactions().length() > 0) {
                JSONObject jsonobject = new JSONObject();
                jsonobject.put("result", "success");
                jsonobject.put("username", getSavedUserName());
                jsonobject.put("offlineHistory", getOfflineTransactions());
                setResultData("Offline History", true, "NA", "", "", "", jsonobject);
            } else if (isSdCardPresent()) {
                if (bluetoothHelper.getOfflineTransactions(getSavedUserName()).length() <= 0
                        && cacheProvider.getOfflineTransactions(getSavedUserName()).length() <= 0) {
                    // nothing pending locally: read the offline transactions stored on the SD card
                    ExternalOfflineStore backupWriter = this.backupWriter;
                    String name = getSavedUserName();
                    DatabaseSession session = new DatabaseSession(backupWriter.context, backupWriter.sdCardPath);
                    ExternalDatabase helper = session.dbHelper;
                    SQLiteDatabase database = session.database;
                    Logger.logDebug("LoggendIn User::::::::" + name);
                    JSONArray sdcardarray = new JSONArray();
                    String query = "SELECT * FROM OFFLINEDataTable WHERE username = ? ORDER BY txnCounter ASC;";
                    Cursor cursor = ViewUtils.rawQueryLogged("Select Query ", query, database, query, new String[]{name});
                    ViewUtils.logCursorCount(cursor, new StringBuilder("Cursur Count"));
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.moveToNext()) {
                            try {
                                Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::"
                                        + cursor.getString(2) + "3:::" + cursor.getString(3) + "4:::"
                                        + cursor.getString(4));
                                (helper.jsonData = new JSONObject()).put("UniqueRefId", cursor.getString(7).toString());
                                helper.jsonData.put("amount", cursor.getString(8).toString());
                                helper.jsonData.put("cardNumber", cursor.getString(9).toString());
                                helper.jsonData.put("dateTime", cursor.getString(10).toString());
                                helper.jsonData.put("batchNumber", cursor.getString(11).toString());
                                helper.jsonData.put("billNumber", cursor.getString(12).toString());
                                helper.jsonData.put("transactionType", cursor.getString(13).toString());
                                helper.jsonData.put("cardType", cursor.getString(14).toString());
                                helper.jsonData.put("mid", cursor.getString(15).toString());
                                helper.jsonData.put("tid", cursor.getString(16).toString());
                                helper.jsonData.put("cardCategory", cursor.getString(17).toString());
                                helper.jsonData.put("transactionData", cursor.getString(18).toString());
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                        sdcardarray.put(helper.jsonData);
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
            } else if (bluetoothHelper.getOfflineTransactions(getSavedUserName()).length() <= 0
                    && cacheProvider.getOfflineTransactions(getSavedUserName()).length() <= 0) {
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
        // Returns an empty string with no key bytes, null when encryption fails, and otherwise
        // Base64 with no line breaks.
        if (keyData == null) {
            encrypted = "";
        } else {
            SecretKey key = secretKey;
            try {
                // The cipher's name is hidden in cipherString and is not decoded: the setting mpos.cipher gives it.
                String cipherString = "Nq4jwm6N6+Ek67tlO6GOey4zrGmDDhBS";
                Cipher cipher = Cipher.getInstance(System.getProperty("mpos.cipher", ""));
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = android.util.Base64.encodeToString(cipher.doFinal(keyData), android.util.Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                encrypted = null;
            }
        }
        return encrypted;
    }

    public String getDeviceId() {
        // TelephonyManager.getDeviceId needs the phone-state permission and is restricted on newer
        // Android versions.
        return telephonyManager.getDeviceId();
    }

    public void updateOfflineStatus() {
        OfflineDataStore controller = this.bluetoothHelper;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        SQLiteDatabase keyDatabase = store.database;
        Logger.logDebug("OFfline Status Updated");
        // Returns OFFLINE_FAILED rows to OFFLINE in every store so the next post picks them up
        // again.
        keyDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        OfflineStore localStore = this.cacheProvider;
        DatabaseSession session = new DatabaseSession(localStore.context, localStore.getDatabasePath());
        SQLiteDatabase localDatabase = session.database;
        Logger.logDebug("OFfline Status Updated");
        localDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        if (isSdCardPresent()) {
            ExternalOfflineStore backupWriter = this.backupWriter;
            DatabaseSession sdCardSession = new DatabaseSession(backupWriter.context, backupWriter.sdCardPath);
            SQLiteDatabase sdCardDatabase = sdCardSession.database;
            Logger.logDebug("OFfline Status Updated");
            sdCardDatabase.execSQL("UPDATE OFFLINEDataTable SET status='OFFLINE' WHERE status = 'OFFLINE_FAILED'");
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void saveDeviceId(String deviceId) {
        OfflineDataStore controller = this.bluetoothHelper;
        UpdateTcStore store = new UpdateTcStore(controller.context);
        store.dbHelper.saveKey(store.database, "OfflineDeviceId", deviceId);
    }

    public String getSavedUsername() {
        Logger.logDebug("SAVED USERNAME" + prefs.getString("username", ""));
        return prefs.getString("username", "");
    }

    public String getBatchNo() {
        return batchNo;
    }

    public boolean isTransactionComplete() {
        return transactionComplete;
    }

    public String getDecryptedPublicKey() {
        OfflineDataStore controller = this.bluetoothHelper;
        String storeKey = controller.getStoreKey();
        UpdateTcStore store = new UpdateTcStore(controller.context);
        // The public key is stored encrypted and is decrypted here with the store key.
        return NetworkUtils.decryptValue(storeKey, store.dbHelper.getKey(store.database, "public"));
    }

    public String getSavedPassword() {
        Logger.logDebug("SAVED PASSWORD");
        return prefs.getString("password", "");
    }

    public void setOnline(boolean online) {
        prefs.edit().putBoolean("isOnline", online).apply();
    }

    public String getAppKey() {
        return bluetoothHelper.getEncryptedExponent();
    }

    public JSONArray getUserOfflineTxns() {
        OfflineDataStore controller = this.bluetoothHelper;
        String name = getSavedUserName();
        UpdateTcStore store = new UpdateTcStore(controller.context);
        AppDatabase helper = store.dbHelper;
        SQLiteDatabase database = store.database;
        Logger.logDebug("LoggendIn User::::::::" + name);
        JSONArray array = new JSONArray();
        // The query binds the user name: username = ? AND status = 'OFFLINE' ORDER BY txnCounter
        // ASC.
        String query = ViewUtils.appendTwoStrings(new StringBuilder("SELECT * FROM OFFLINEDataTable WHERE username = ?")
                .append(" AND ").append("status").append(" = 'OFFLINE' ORDER BY "), "txnCounter", " ASC;");
        Cursor cursor = ViewUtils.rawQueryLogged("Select Query SD Card Database", query, database, query, new String[]{name});
        Logger.logDebug("Cursur Count" + cursor.getCount());
        if (cursor.getCount() > 0) {
            // walks from the last row back to the first; only the first row's object ends up in the array
            cursor.moveToLast();
            while (!cursor.isBeforeFirst()) {
                try {
                    Logger.logDebug("0::" + cursor.getString(0) + "\n1::" + cursor.getString(1) + "2:::" + cursor.getString(2)
                            + " 3:::" + cursor.getString(3) + "4:::" + cursor.getString(4));
                    (helper.jsonData = new JSONObject()).put("id", cursor.getString(0).toString());
                    helper.jsonData.put("username", cursor.getString(1).toString());
                    helper.jsonData.put("url", cursor.getString(2).toString());
                    helper.jsonData.put("requestMessage", cursor.getString(3).toString());
                    helper.jsonData.put("deviceId", cursor.getString(4).toString());
                    helper.jsonData.put("status", cursor.getString(5).toString());
                    helper.jsonData.put("userId", cursor.getString(6).toString());
                    helper.jsonData.put("txnCounter", cursor.getString(7).toString());
                    helper.jsonData.put("amount", cursor.getString(8).toString());
                    helper.jsonData.put("cardNumber", cursor.getString(9).toString());
                    helper.jsonData.put("dateTime", cursor.getString(10).toString());
                    helper.jsonData.put("batchNumber", cursor.getString(11).toString());
                    helper.jsonData.put("billNumber", cursor.getString(12).toString());
                    helper.jsonData.put("transactionType", cursor.getString(13).toString());
                    helper.jsonData.put("cardType", cursor.getString(14).toString());
                    helper.jsonData.put("mid", cursor.getString(15).toString());
                    helper.jsonData.put("tid", cursor.getString(16).toString());
                    helper.jsonData.put("cardCategory", cursor.getString(17).toString());
                    helper.jsonData.put("transactionData", cursor.getString(17).toString());
                } catch (Exception jsonException) {
                    jsonException.printStackTrace();
                }
                cursor.moveToPrevious();
            }
            JSONObject lastTxn = helper.jsonData;
            if (lastTxn != null) {
                array.put(lastTxn);
            }
        }
        cursor.close();
        return array;
    }

    public final boolean parseEmvResponse(TransactionMessage result) {
        JSONObject data = result.data;
        if (data != null) {
            // Records the reply's message and transactionId before looking at emvData.
            responseMessage = getJsonString(data, "message");
        }
        transactionId = getJsonString(data, "transactionId");
        if (data != null) {
            try {
                if (data.has("emvData")) {
                    JSONObject emvData = data.getJSONObject("emvData");
                    // A non-empty emvData returns true after storing 8A; a missing 8A is reported
                    // and gives false.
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

    public String decryptSessionId() {
        Logger.logDebug("----------------");
        String sessionId = prefs.getString("sessionID", null);
        // The default session id is hidden in defaultSessionId and is not decoded: the setting mpos.session.id gives it.
        String defaultSessionId = "SdnU+YYKyVjJjLNUwAn8Ibcv2H32vOk7";
        // A stored id is decrypted with buildDefaultKey, the key handleResponse used to encrypt
        // it.
        return sessionId == null ? System.getProperty("mpos.session.id", "") : NetworkUtils.decryptValue(buildDefaultKey(), sessionId);
    }

    /**
     * Each entry has the seven-item layout that checkTipBinStatus reads: low and high prefix
     * first, the PIN flag at index 3 and account selection at index 6.
     */
    public JSONArray getCardBins() throws JSONException {
        // built-in card BIN ranges
        String binData = "[[\"3400000000\",\"3499999999\",\"00\",\"0\",\"1\",\"414d4558202020202020\",\"0\"],[\"3560000000\",\"3569999999\",\"00\",\"0\",\"1\",\"4a434220202020202020\",\"0\"],[\"3528000000\",\"3588909999\",\"00\",\"0\",\"1\",\"4a434220202020202020\",\"0\"],[\"3600000000\",\"3699899999\",\"00\",\"0\",\"1\",\"44494e45525320202020\",\"0\"],[\"3700000000\",\"3799999999\",\"00\",\"0\",\"1\",\"414d4558202020202020\",\"0\"],[\"4000000000\",\"4999999999\",\"00\",\"0\",\"1\",\"56495341202020202020\",\"0\"],[\"5010730000\",\"5029429999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5044330000\",\"5049939999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5081250000\",\"5081599999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5082270000\",\"5089999999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"5100000000\",\"5599999999\",\"00\",\"0\",\"1\",\"4d415354455243415244\",\"0\"],[\"5745300000\",\"5756789999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"5891640000\",\"5899699999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6011000000\",\"6011999999\",\"00\",\"0\",\"1\",\"444953434f5645522020\",\"0\"],[\"6002060000\",\"6038459999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6069850000\",\"6083569999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6220180000\",\"6220189999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6361120000\",\"6392079999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"6521500000\",\"6524009999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6440000000\",\"6599999999\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"6700000000\",\"6799999999\",\"00\",\"0\",\"1\",\"4d41455354524f202020\",\"0\"],[\"8172000000\",\"8272000000\",\"00\",\"0\",\"1\",\"52555041592020202020\",\"0\"],[\"1000000000\",\"9999999999\",\"00\",\"0\",\"1\",\"55504920202020202020\",\"0\"]]";

        Logger.logDebug("cards bins::::" + binData);
        JSONArray binArray = new JSONArray(binData);
        Logger.logDebug("cards bins JSON ARRAY::::" + binArray);

        return binArray;
    }

    /**
     * Returns true when emvData was handled. One excluded type does nothing more and returns true;
     * USB and two models send emvData back to the reader unless the mode is 7, which returns
     * false; one model finishes through cardReader with 8A as authResponseCode.
     */
    public final boolean handleEmvData(TransactionMessage result) {
        JSONObject data = result.data;
        transactionId = getJsonString(data, "transactionId");
        Logger.logDebug("INside getDataMapString---------------------" + data);
        if (data != null && data.has("emvData")) {
            new JSONObject();
            try {
                JSONObject emvData = data.getJSONObject("emvData");
                if (!"PAX".equals(deviceType)) {
                    if (connectionMode != null && connectionMode.toLowerCase().equalsIgnoreCase("usb") || "QPOS".equalsIgnoreCase(deviceType)
                            || "MPOS".equalsIgnoreCase(deviceType)) {
                        Logger.logDebug("------" + emvData);
                        responseMessage = result.message;
                        if (getTransactionDetails().get("transactionMode").equals("7")) {
                            return false;
                        }
                        readerListener.sendTlvData(emvData);
                    } else if ("MIURA".equals(deviceType)) {
                        authResponseCode = emvData.get("8A").toString();
                        HashMap<String, String> tags = new LinkedHashMap<>();
                        Iterator<String> iterator = emvData.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            tags.put(key, emvData.getString(key));
                        }
                        cardReader.handleTransactionFinished(tags);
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
        prefs.edit().putString("tid", tid).apply();
    }

    // Members that the other sections and the SDK's classes call.
        public CardTradeHandler readerListener;
    public PaymentFlow paymentFlow;
    /**
     * Forwards each message code to mainHandler, so code 2 arriving on the main looper moves the
     * reader to UART.
     */
    public Handler serialHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            mainHandler.sendEmptyMessage(message.what);
        }
    };
    public Thread bluetoothService;
    public String emvProfile = "default";
    public String posId = "";
    /**
     * Raw signature image; encryptWithKey Base64-encodes and encrypts it, and gives an empty
     * string while it is null.
     */
    public byte[] signatureData;
    public String responseText = "";
    public String referenceNo = "NA";
    public String deviceName = "";
    /**
     * getPin returns this (empty when null), and message 1002 passes it to startTransaction.
     */
    public String deviceAddress = "";
    public String payByLinkRecipient = "";
    public boolean printEnabled;
    public boolean fallback;
    public String nfcLog = "";
    /**
     * Only the mode key is read, by getQrMode.
     */
    public Map<String, String> qrFields = new HashMap<>();

    /** The status text shown to the app while the flow runs. */
    public void sendCommand(String status) {
        if (commandController != null) {
            commandController.onCommand(status);
        }
    }

    public String getSessionId() {
        return decryptSessionId();
    }

    /** The SDK's password that the app hands in (PaymentHandler's device address). */
    public String getPin() {
        return deviceAddress == null ? "" : deviceAddress;
    }

    public String getPassword() {
        return getPin();
    }

    /** The user name of the login. */
    public String getSerialNumber() {
        return username;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getAmount() {
        return amount2;
    }

    /**
     * getExtraAmount and getCashbackAmount both return stage.
     */
    public String getExtraAmount() {
        return stage;
    }

    public String getCashbackAmount() {
        return stage;
    }

    public String getReferenceId() {
        return billSeq;
    }

    public String getTransactionLabel() {
        return transactionType;
    }

    public String getErrorCode() {
        return errorCode == null ? "" : errorCode;
    }

    public TransactionMessage getHostResponse() {
        return connection;
    }

    public String getResponseJson() {
        return connection == null || connection.json == null ? null : connection.json.toString();
    }

    public Map<String, String> getTransactionDetails() {
        return getTransactionMap();
    }

    public String getImei() {
        return getDeviceId();
    }

    public String getPosModel() {
        return Build.MODEL;
    }

    public String getSessionKey2() {
        return deviceSerial;
    }

    public String getEncryptedSessionKey() {
        return bluetoothHelper.getEncryptedExponent();
    }

    /**
     * These three contact getters all return amount.
     */
    public String getCustomerContact() {
        return amount;
    }

    public String getCustomerMobileNumber() {
        return amount;
    }

    public String getReceiptMobileNumber() {
        return amount;
    }

    public String getEmailTo() {
        return payByLinkRecipient;
    }

    public String getTransactionMode() {
        return getTransactionMap().get("transactionMode");
    }

    public String getTransactionDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public String getStartDate() {
        return getTransactionDate();
    }

    public String getEndDate() {
        return getTransactionDate();
    }

    /**
     * Fixed history page size, also returned by getHistoryLimit.
     */
    public String getNumberOfTransactions() {
        return "10";
    }

    public String getHistoryLimit() {
        return getNumberOfTransactions();
    }

    /**
     * outputListener must be set before this is called.
     */
    public String getHistoryTransactionTypeId() {
        return String.valueOf(outputListener.typeId);
    }

    public boolean isAllTransactions() {
        return true;
    }

    public String getBankId() {
        return acquirerCode;
    }

    public String getQrBankId() {
        return acquirerCode;
    }

    public String getAcquirerCode() {
        return acquirerCode;
    }

    public String getUpiType() {
        return getQrMode();
    }

    public String getQrMode() {
        // Empty unless qrFields holds mode; buildQrString compares the result with YES.
        return qrFields.containsKey("mode") ? qrFields.get("mode") : "";
    }

    public String getQrAmount() {
        return amount2;
    }

    public void setQrReference(String reference) {
        upiRefNo = reference;
    }

    public String getQrReferenceSuffix() {
        return upiRefNo == null ? "" : upiRefNo;
    }

    public void clearReferenceNo() {
        referenceNo = "NA";
    }

    /**
     * Ready while not busy; handleResponse sets busy, and handleTransactionResult2 and reset()
     * clear it.
     */
    public boolean isReady() {
        return !busy;
    }

    public void setCardCategory(String category) {
        cardCategory = category;
    }

    public void setNfcLog(String log) {
        nfcLog = log;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setOfflineCounter(String saleAmount) {
        amount2 = saleAmount;
    }

    public void setCommunicationMode(PosController.CommunicationMode mode) {
        // Looks up a controller by mode without the setup that openDevice performs.
        deviceSession = PosController.getInstance(mode);
    }

    public void logStep(String step, boolean done) {
        Logger.logDebug(step + ": " + done);
    }

    public void updateSyncState(boolean syncing) {
        prefs.edit().putBoolean("isSyncing", syncing).apply();
    }

    /** Hex of the text's characters. */
    public String toHex(String text) {
        return common.codec.ByteUtils.bytesToHex(text.getBytes());
    }

    /**
     * Null is encoded as an empty string.
     */
    public String encodeField(String text) {
        return toHex(text == null ? "" : text);
    }

    public String computeSha(String text) {
        return NetworkUtils.digest(text);
    }

    public int countOfflineTransactions() {
        return bluetoothHelper.getOfflineTransactionCount();
    }

    /** The signature image, encrypted with the main key. */
    public String encryptWithKey() {
        return signatureData == null ? "" : encryptRequest2(android.util.Base64.encodeToString(signatureData, android.util.Base64.NO_WRAP));
    }

    /** The host's reply, decrypted with the session key unless it came in clear (the handshake). */
    public JSONObject parseEncryptedResponse(String reply) {
        // Text starting with { is parsed as is; any parse or decrypt failure gives null.
        try {
            return new JSONObject(reply.trim().startsWith("{") ? reply : NetworkUtils.decryptValue(bluetoothHelper.getSessionKey(), reply));
        } catch (Exception e) {
            return null;
        }
    }

    public void clearSessionPrefs() {
        prefs.edit().remove("sessionID").apply();
    }

    /** Opens the offline stores that hold the transactions. */
    public void initOfflineData() {
        if (bluetoothHelper == null) bluetoothHelper = new OfflineDataStore(appContext);
    }

    /**
     * Exactly ten ASCII digits: 9876543210 passes, while 98765 43210 fails.
     */
    public boolean isValidMobileNumber(String text) {
        return text != null && text.matches("[0-9]{10}");
    }


    /** The reader's online data: the card's tags join the transaction map. */
    public void setOnlineData(HashMap<String, String> data) {
        // Adds into the live map, replacing tags already present.
        getTransactionMap().putAll(data);
    }

    /** Posts the card's data to the host once the BIN and service-code checks pass. */
    public void processOnline() {
        handleValidTransaction();
    }

    /** A handshake starts from fresh keys of this install (temp key and RSA pair). */
    public void startHandshake() {
        bluetoothHelper.resetKeys();
        postTransaction(PosApp.TransactionType.HAND_SHAKE);
    }

    /** A chip card gets the host's answer back on the reader, which then reports the result. */
    public boolean processDataMap(TransactionMessage message) {
        // Only a mode-1 reply with emvData qualifies; an emvData that is not an object gives
        // false.
        if (message.json == null || !message.json.has("emvData") || !"1".equals(getTransactionMode())) {
            return false;
        }
        try {
            readerListener.sendTlvData(message.json.getJSONObject("emvData"));
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /** The second card reader (MIURA) continues with the host's EMV answer. */
    public boolean processEmvResponse(TransactionMessage message) {
        return "MIURA".equalsIgnoreCase(deviceModel);
    }

    public void handleFinancialResponse(TransactionMessage response) {
        handleTransactionResult(response);
    }

    /** The host approved but the card's final answer failed: report the decline. */
    public void handleUpdateFailure(PosApp.TransactionType type) {
        setResultData("UpdateTc", false, "MD23", getFieldValue("MD23") + "\n" + getTransactionLabel(), transactionId, amount2, connection == null ? null : connection.json);
    }

    public void handleDeclinedUpdate(PosApp.TransactionType type) {
        // tcResult 0 makes handleUpdateTc skip queueing a request before it reports.
        getTransactionMap().put("tcResult", "0");
        handleUpdateTc(type);
    }

    public boolean isOnlineAllowed() {
        return isOnline();
    }

    /** No session is stored: the offline mode needs one from an earlier online login. */
    public boolean isSessionUnavailable() {
        return prefs.getString("sessionID", null) == null;
    }

    /**
     * Posts FETCH_OFFLINE_KEY; its reply compares the stores, then stores the key and terminal
     * data.
     */
    public void fetchOfflineKeys() {
        postTransaction(PosApp.TransactionType.FETCH_OFFLINE_KEY);
    }

    /** Clears the last transaction's state before a new one starts. */
    public void reset() {
        // clear() empties the live map in place, so any caller still holding it sees it empty.
        getTransactionMap().clear();
        responseCode = "00";
        errorCode = "";
        busy = false;
        resultData = null;
    }
}
