package app.payment;

import android.app.Application;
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
import app.bluetooth.VposDevice;
import app.logging.file.DebugLog;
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

public class PosApplication extends Application {

    public enum ConnectionType {
        BLUETOOTH,
        AUDIO,
        UART,
        USB,
        OTG,
        BLUETOOTH_BLE
    }

    public static PosApplication instance;

    public ResultCallback commandController;
    public PendingTxn resultData;
    public String[] fieldValues;
    public boolean cardDetailsMode;
    public StringBuilder logBuffer;
    public FrameLayout frameLayout;
    public String[] commandList;
    public String label;
    public String cardRef;
    public String invoiceNumber;
    public PaymentConfig paymentConfig;
    public String errorText;
    public String billSeq;
    public HashMap<String, String> extraParams;
    public String merchantName;
    public String bankKey;
    public String passwordHex;
    public String baseUrl;
    public ArrayList<String> emvAppList;
    public boolean pinRequired;
    public OutputListener outputListener;
    public BluetoothConnector connection;
    public BluetoothSocket bluetoothSocket;
    public String devicePath;
    public JSONObject emvJson;
    public PosController deviceSession;
    public BluetoothHelper bluetoothHelper;
    public String cardNumberStr;
    public boolean connected;
    public ConnectionType connectionType;
    public PaymentSession paymentSession;
    public String lastMessage;
    public boolean offlineMode;
    public UsbDevice usbDevice;
    public String authCode2;
    public JSONObject responseJson2;
    public AppContext.FlowStep postType;
    public Thread workerThread;
    public String deviceId;
    public String authKey;
    public AppContext.FlowStep currentState;
    public String deviceModel;
    public String lastAmount;
    public String sdMessage;
    public boolean debitOnlySale;
    public boolean initialized = false;
    public String amount = "NA";
    public String connectionMode = "NA";
    public String declineMessage = "NA";
    public boolean busy = false;
    public String transactionType = "SALE";
    public boolean manualPosting = false;
    public String amount2 = "00";
    public String cardCategory = "";
    public String cardSeq = "";
    public String encryptedKey = "";
    public JSONObject responseJson = new JSONObject();
    public JSONArray tlvArray = new JSONArray();
    public JSONArray receiptItems = new JSONArray();
    public JSONObject requestJson = new JSONObject();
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
    public byte[] cipherData = null;
    public String authCode = "NA";
    public String configData = "";
    public Handler mainHandler;
    public Handler mainHandler3;
    public String binText;
    public String[] allowedCodes;
    public String authToken;
    public String deviceSerial;
    public String statusCode;
    public SecretKey aesKey;
    public boolean dukptReady;
    public Handler commandHandler;
    public String defaultPin;
    public String nfcBatchData;
    public String lastCommand;
    public boolean reqripple;
    public String stage;
    public String transactionId;
    public Context appContext;
    public SharedPreferences prefs;
    public TelephonyManager telephonyManager;
    public AppContext qposHelper;
    public CardReader cacheProvider;
    public CardReaderHelper cardReader;
    public NfcHelper backupWriter;
    public HashMap<String, Bitmap> bitmapCache;
    public DeviceHelper deviceHelper;

    public PosApplication(Context context) {
        new SimpleDateFormat("dd-MM-yyyy:HH:mm:ss");
        // These Handlers with no Looper argument bind to the Looper of the thread running this
        // constructor, which must have one.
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
                        openDevice(PosController.ConnectionMode.UART);
                        Logger.logDebug("+++++++UART");
                        connectionType = ConnectionType.UART;
                        devicePath = "/dev/ttyMT0";
                        PosController session = deviceSession;
                        session.devicePath = "/dev/ttyMT0";
                        // The UART path is set on both the application and the session device
                        // before open(), so the open uses this path.
                        session.device.setDeviceAddress("/dev/ttyMT0");
                        VposDevice device = session.device;
                        // The result of open() is stored in session.opened and also chooses the
                        // connected or disconnected callback; a null device counts as
                        // disconnected.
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
                            AppContext.holder.onEvent(lastMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // This handler is created but not stored, so nothing in this file can post messages to it.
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

        binText = "MD23";
        // These response codes are kept in order; how each code is used is decided elsewhere.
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
                        // Nothing is sent or changed when the session refuses an update.
                        if (session.canUpdate(1)) {
                            // A null list is treated as empty, so an empty appData is still sent
                            // to the reader.
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // Removes later duplicates in place, keeping the first occurrence and
                            // the order; this changes the shared emvAppList too.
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
                                    // Every list entry must start with a 4-character tag; an entry
                                    // shorter than 4 characters throws here.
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
                                            // Each char becomes its hex code with no padding, so
                                            // this assumes characters from 0x10 to 0xFF; "A1"
                                            // becomes "4131".
                                            buffer.append(Integer.toHexString(chars[j]));
                                        }
                                        value = buffer.toString();
                                        int length = value.length();
                                        // Text values shorter than 30 hex digits are left-padded
                                        // with '0' to exactly 30 (15 bytes); longer values are
                                        // kept as they are.
                                        if (length < 30) {
                                            for (int j = 0; j < 30 - length; j++) {
                                                value = "0" + value;
                                            }
                                        }
                                    }
                                    // The length byte counts bytes, not digits: a 30-digit value
                                    // gives 15, written as "f", then padded to "0f" below.
                                    lengths[i] = Integer.toHexString(value.length() / 2);
                                    if (lengths[i].length() % 2 == 1) {
                                        lengths[i] = "0" + lengths[i];
                                    }
                                    // Each entry is appended as tag + one length field + value, so
                                    // a tag "9F16" with a 15-byte value adds "9F160f" plus 30
                                    // digits.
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

                    case 8003: {
                        try {
                            // Blocks the thread of this Handler for 200 ms before reading the
                            // batch data.
                            Thread.sleep(200);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ResultHandler readBatteryInfoTask = new ResultHandler();
                        Map<String, String> content = getTransactionMap();

                        String batch;
                        // nfcBatchData starts as "" in the constructor, so the device TLV is read
                        // only after something sets it to null.
                        if (nfcBatchData == null) {
                            Hashtable<String, String> nfcData = deviceSession.receiveTlv(1, 0, "");
                            Logger.logDebug("nfc batchdata: " + nfcData);
                            String tlvBatch = "\nNFCbatchData: " + nfcData.get("tlv");
                            content.put("h", nfcData.get("tlv"));
                            try {
                                content.putAll(readBatteryInfoTask.parseTlv(nfcData.get("tlv")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A cryptogram in 9F26 and a CID in 9F27 longer than the given
                            // minimums mark the read as mode 7 with terminal result 1; otherwise
                            // mode 6 and result 0.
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
                                // decimal, so a non-digit such as "8C" throws
                                // NumberFormatException here.
                                String aip2 = Integer.toBinaryString(Integer.parseInt(aip.substring(2, 4)));
                                // Either the first bit of that binary string or a POS entry of
                                // "07" forces mode 7.
                                if (aip2.substring(0, 1).equals("1") || posEntry.equals("07")) {
                                    content.put("transactionMode", "7");
                                    // A 9F34 starting with "4203" and an amount2 over 2000 asks
                                    // for PIN entry through 1006 and ends the handler, so the
                                    // transaction map is not saved or validated on this path. A
                                    // null 9F34 throws here.
                                    if (content.get("9F34").startsWith("4203") && Float.parseFloat(amount2) > 2000.0F) {
                                        sendHandlerMessage(1006);
                                        return;
                                    }
                                }
                            } else {
                                // Runs only when tag 82 or 9F39 is empty; 9F39 is always set
                                // above, so in practice only a missing AIP leads here.
                                content.put("transactionMode", "6");
                            }
                        } else {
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
                        // The edited map is stored before handleValidTransaction runs, so that
                        // step sees the mode and 9F39 values chosen above.
                        setTransactionMap(content);
                        getTransactionMap();
                        handleValidTransaction();
                        break;
                    }

                    case 1002: {
                        PosController session = deviceSession;
                        String path = devicePath;
                        VposDevice device = session.device;
                        if (device == null) {
                            break;
                        }
                        session.tradeStopped = false;
                        // The device mode and status are reset before the transaction starts. The
                        // value 25 is passed with the device path taken from devicePath.
                        device.mode = 1;
                        device.status = 0;
                        session.startTransaction(true, 25, path);
                        break;
                    }
                    case 1003:
                        deviceSession.startTimeout(30);
                        break;

                    case 1004: {
                        String timeout4p = (new SimpleDateFormat("yyyyMMddHHmmss")).format(Calendar.getInstance().getTime());
                        PosController session = deviceSession;
                        // Commands are sent only when the session reports ready; otherwise the
                        // message is dropped silently.
                        if (!session.isReady()) {
                            break;
                        }
                        session.terminalTime = timeout4p;
                        // The yyyyMMddHHmmss stamp is always 14 characters, so this out-of-range
                        // check never fires for the value built here.
                        if (timeout4p != null && !"".equals(timeout4p) && session.terminalTime.length() > 24) {
                            session.onError(PosController.Error.INPUT_OUT_OF_RANGE);
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_PIN);
                        break;
                    }
                    case 1005:
                        sendCommand("Enter PIN..");
                        Logger.logDebug("1005--getTranscationMap().get(maskedPAN)::::::::::" + getTransactionMap().get("maskedPAN"));
                        // 1005 and 1006 both show the same PIN prompt, passing the masked PAN from
                        // the current transaction map.
                        deviceSession.requestInput(1, 0, 10, "PLS INPUT PIN", getTransactionMap().get("maskedPAN"), "", 30);
                        break;
                    case 1006:
                        Logger.logDebug("1006--getTranscationMap().get(maskedPAN)::::::::::" + getTransactionMap().get("maskedPAN"));
                        sendCommand("Enter PIN..");
                        deviceSession.requestInput(1, 0, 10, "PLS INPUT PIN", getTransactionMap().get("maskedPAN"), "", 30);
                        break;

                    case 1011:
                        sendCommand("Signature Required.");
                        frameLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1012:
                        sendCommand("Processing...");
                        break;

                    case 1013:
                        // resultData must not be null here, because its reason is read before the
                        // check.
                        Logger.logInfo(dukptReady + "--setObjectOfResultData ::: resultData.getReason*******************" + resultData.reason);
                        // The result goes to the listener only while DUKPT is not ready; otherwise
                        // 1013 does nothing.
                        if (!dukptReady) {
                            setResponseFlag("1013", true);
                            cardDetailsMode = false;
                            commandController.onResult(resultData);
                        }
                        break;
                    case 1014: {
                        PosController session = deviceSession;
                        if (!session.isReady()) {
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_POS_CARDNO);
                        break;
                    }

                    case 1020:
                        deviceSession.setSwipeMode(PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE);
                        deviceSession.startWaitTimer(30);

                        break;

                    case 1021: {
                        PosController session = deviceSession;
                        PosLog.info("QPOSService getQposId");
                        session.commandType = 5;
                        if (!session.isReady()) {
                            break;
                        }
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_POS_ID);
                        break;
                    }
                    case 1022: {
                        String timeout1 = (new SimpleDateFormat("yyyyMMddHHmmss")).format(Calendar.getInstance().getTime());
                        PosController session = deviceSession;
                        if (!session.isReady()) {
                            break;
                        }
                        // Sets the search flag, terminal time and EMV message code before asking
                        // for ICC EMV data.
                        session.searchFlag = "123";
                        session.terminalTime = timeout1;
                        session.emvMessage = "04";
                        session.runCommand(PosController.BusinessMode.BusinessMode_GET_ICC_EMV_DATA);
                        break;
                    }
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
        // Preferences are private to the app and stored under this fixed name.
        prefs = context.getSharedPreferences("com.mosambee.mpos", MODE_PRIVATE);
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        AppContext holder = AppContext.holder;
        qposHelper = holder;
        holder.application = this;
        holder.context = appContext;
        BluetoothAdapter.getDefaultAdapter();
        cacheProvider = new CardReader(appContext);
        cardReader = new CardReaderHelper(appContext);
        // The NfcHelper is created only when an SD card is present, so backupWriter may stay null.
        if (isSdCardPresent()) {
            backupWriter = new NfcHelper(appContext);
        }
        bitmapCache = new HashMap<>(2);
        deviceHelper = new DeviceHelper(appContext);
    }

    /**
     * Encodes the bytes of the string in the platform default charset as two uppercase hex digits
     * per byte. For example, "A1" gives "4131", and an empty string gives "".
     */
    public static String stringToHex(String data) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        byte[] bs = data.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // The mask keeps the high nibble non-negative for bytes at or above 0x80, so the digit
            // index stays between 0 and 15.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(digits[bit]);
            bit = bs[i] & 0x0f;
            sb.append(digits[bit]);
        }
        return sb.toString();
    }
}
