/*
 * Drives a card reader through one process-wide instance. getInstance creates it once and always
 * attaches a BluetoothChannel as the device; the mode is only stored. initListener must run before
 * any work, because every result and error is posted through handler. Public calls such as
 * startTransaction, runCommand, doTrade, startEmv and requestInput queue their device I/O on a
 * single-thread executor, so they run in submission order. The helper handlers receive this
 * controller and share its fields. Cancelling works only through flags: cancelTrade sets
 * cancelled, the device's cancelTrade, the amount state and the EMV state.
 */
package app.bluetooth;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.codec.ByteUtils;

/**
 * The card reader's command driver: it owns the transport, runs each device command on one worker
 * thread and hands the results to the listener on the main thread.
 */
public class PosController {

    public enum TransactionResult {APPROVED, DECLINED, TERMINATED, CANCEL, CAPK_FAIL, DEVICE_ERROR, SELECT_APP_FAIL, CARD_BLOCKED_OR_NO_EMV_APPS, TRADE_LOG_FULL, NOT_ICC, NFC_TERMINATED, MISSING_MANDATORY_DATA, INVALID_ICC_DATA, FALLBACK, CARD_NOT_SUPPORTED}

    public enum IccStatus {ICC, NOT_ICC, MCR, BAD_SWIPE, NONE, NO_RESPONSE, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED}

    public enum SwipeMode {ONLY_INSERT_CARD, ONLY_SWIPE_CARD, SWIPE_TAP_INSERT_CARD, UNALLOWED_LOW_TRADE, SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE_NEW, SWIPE_INSERT_CARD, SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE, SWIPE_INSERT_CARD_UNALLOWED_LOW_TRADE, ONLY_TAP_CARD, ONLY_TAP_CARD_QF, SWIPE_TAP_INSERT_CARD_NOTUP, SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE, TAP_INSERT_CARD, TAP_INSERT_CARD_NOTUP, SWIPE_TAP_INSERT_CARD_DOWN}

    public enum CardCheckMode {CHECK_CARD_NO_IPNUT_PIN, IS_DEBIT_OR_CREDIT}

    public enum TransactionStatus {TRANSACTION_TERMINATED, PROCESSING, REMOVE_CARD, PIN_OK}

    public enum ErrorCode {TIMEOUT, UNKNOWN, MAC_ERROR, INPUT_INVALID, ICC_ONLINE_TIMEOUT, APP_SELECT_TIMEOUT, INPUT_OUT_OF_RANGE}

    public enum ReaderStartMode {START, START_WITH_FORCE_ONLINE}

    public enum TradeType {GOODS, CASH, INQUIRY}

    public enum ResponseKind {UPDATE_SUCCESS, UPDATE_FAIL}

    public enum ResetState {RESETING}

    public enum CommunicationMode {BLUETOOTH_2Mode, USB_OTG_CDC_ACM, UART}

    public enum BusinessMode {BusinessMode_UPDATE_EmvAPP, BusinessMode_GET_POS_ID, BusinessMode_GET_POS_CARDNO, BusinessMode_GET_PIN, BusinessMode_GET_ICC_EMV_DATA}

    public enum EmvOperation {update}

    public enum CommandType {Clear, SetSigle, addList, AttainList, delList, getEmv}

    /** The listener's callbacks; the app's CardTradeHandler implements them. */
    public interface Callback {
        void onDoTradeResult(IccStatus status, Hashtable<String, String> decodeData);

        void sendTlvData(JSONObject decodeData);

        void onRequestQposConnected();

        void onStatusMessage(String message);

        void showList(List items);

        void showListAt(List items, int selection);
    }

    public interface DeviceListener extends Callback {
    }

    public interface TradeListener extends Callback {
    }

    public interface PosCallback extends DeviceListener, TradeListener {
    }

    /** The built-in ICC reader of kernel mode (iccEnabled). */
    public static class ReaderHolder {
        public IccReader reader;

        public void release() {
            reader = null;
        }
    }

    /**
     * The same object is returned by every getInstance call. A later call with another mode
     * changes communicationMode but keeps the existing device.
     */
    public static PosController instance;

    public Context context;
    public CommunicationMode communicationMode;
    public PosCallback callback;
    /**
     * initListener sets callback, listener, posCallback and tradeListener to one object; within
     * this class only callback is read.
     */
    public PosCallback listener;
    public PosCallback posCallback;
    public PosCallback tradeListener;
    /**
     * initListener gives handler and uiHandler the same Handler; all listener deliveries in this
     * class go through handler.
     */
    public Handler handler;
    public Handler uiHandler;
    public BaseDevice device;
    /**
     * All device I/O is queued here and runs one task at a time, so one command's request and
     * reply never interleave with another's. A task that waits holds up everything queued behind
     * it.
     */
    public ExecutorService worker = Executors.newSingleThreadExecutor();

    public TransactionHandler transactionHandler = new TransactionHandler(this);
    public EmvHandler emvHandler = new EmvHandler(this);
    /**
     * This is the same EmvHandler object as emvHandler, not a second instance.
     */
    public EmvHandler trackDecoder = emvHandler;
    public EmvCommandHandler emvCommandHandler = new EmvCommandHandler(this);
    public AmountRequester amountRequester = new AmountRequester(this);
    public ReaderHolder readerHolder = new ReaderHolder();

    /**
     * connected alone does not make isConnected true; the device must also report isReady.
     */
    public boolean connected;
    public boolean opened;
    public boolean tradeStopped;
    public boolean iccEnabled;
    public int readerMode;
    public ReaderStartMode startMode = ReaderStartMode.START;
    public CardCheckMode checkMode;
    public ResetState resetState;
    public SwipeMode swipeMode = SwipeMode.SWIPE_TAP_INSERT_CARD;
    /**
     * The no-argument doTrade uses this value. Any doTrade with an argument overwrites it, so
     * later calls reuse the last timeout given.
     */
    public int timeoutSeconds = 60;
    public int keepRunState;
    public int appIndex;
    public String pinInput = "";
    public boolean manualOnline;
    public boolean batchEnabled;
    public boolean isPinFreeSecurity;
    public boolean oneShotFlag;
    public boolean followUpFlag;
    /**
     * runCommand and sendAndWait set this flag; runCommand's finally, onError, closeDevice and
     * finishCommand clear it. While it is set, isReady and canUpdate return false.
     */
    public boolean busy;
    public boolean cancelled;
    public boolean running1620;
    public boolean query1620;
    public int swipeResult;
    public String posNo = "";
    public String serialNo = "";
    public String pan = "";
    public String amount = "";
    public String cashbackAmount = "";
    public String currencyCode = "0356";
    public String tradeTypeHex = "";
    public boolean amountFlag;
    public String commandData = "";
    public int commandType;
    public String terminalTime = "";
    public String emvMessage = "";
    public String searchFlag = "";
    public String emvAppData = "";
    public EmvOperation emvOperation;
    public String devicePath = "";
    public String errorInfo = "";
    public String iccData = "";
    public String cardData = "";
    public Hashtable<String, String> pinData;

    /**
     * The device is created and linked back to the controller only when none exists; later calls
     * reuse it.
     */
    public static PosController getInstance(CommunicationMode mode) {
        if (instance == null) {
            instance = new PosController();
        }
        instance.communicationMode = mode;
        if (instance.device == null) {
            instance.device = new BluetoothChannel();
            instance.device.controller = instance;
        }
        return instance;
    }

    public static PosController createController(CommunicationMode mode) {
        return getInstance(mode);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void initialize(Context context) {
        setContext(context);
    }

    public void initListener(Handler handler, PosCallback callback) {
        this.handler = handler;
        this.uiHandler = handler;
        this.callback = callback;
        this.listener = callback;
        this.posCallback = callback;
        this.tradeListener = callback;
    }

    public void attachCallback(Handler handler, PosCallback callback) {
        initListener(handler, callback);
    }

    public boolean isConnected() {
        return connected && device != null && device.isReady();
    }

    public boolean isReady() {
        return isConnected() && !busy;
    }

    /** Opens the transport for the address and reports the link to the listener. */
    public void startTransaction(boolean autoConnect, int timeoutSec, String address) {
        // The address is stored before the task is queued, so connect can reopen it later with its
        // fixed 25 second timeout.
        devicePath = address;
        worker.execute(() -> {
            device.setTimeoutSeconds(timeoutSec);
            device.setPath(address);
            // open runs on the worker, so a slow open never blocks the caller. Either outcome
            // reaches the listener through handler.
            opened = device.open();
            if (opened) {
                onDeviceConnected();
            } else {
                notifyConnectFailed();
            }
        });
    }

    public void connect() {
        startTransaction(true, 25, devicePath);
    }

    public void openUsb(UsbDevice usbDevice) {
        notifyConnectFailed();
    }

    public void disconnect() {
        if (device != null) {
            device.close2();
        }
        connected = false;
    }

    public void onDeviceConnected() {
        connected = true;
        // Posting delivers onRequestQposConnected on handler's thread; the null check covers a
        // callback that was never set.
        handler.post(() -> {
            if (callback != null) callback.onRequestQposConnected();
        });
    }

    public void onDeviceDisconnected() {
        connected = false;
    }

    public void notifyConnectFailed() {
        connected = false;
        notifyEvent("onRequestNoQposDetected");
        handler.post(new CallbackMessageTask(this, "Unable to connect with device. Try again."));
    }

    public void onResponse(int mode, String name, String value) {
        notifyEvent(name);
    }

    public void closeDevice(BaseDevice device) {
        busy = false;
    }

    public boolean canUpdate(int operation) {
        return isReady();
    }

    /** Runs one device command on the worker thread. */
    public void runCommand(BusinessMode mode) {
        // busy is set on the caller's thread before the task is queued, so isReady turns false at
        // once. The finally clears it even when a branch returns early after checkResponse fails.
        busy = true;
        worker.execute(() -> {
            try {
                switch (mode) {
                    case BusinessMode_GET_POS_ID: {
                        ApduResponse response = PosViewUtils.enqueueAndFetch(0x10, 0x00, 10, device, 10);
                        if (!checkResponse(response)) return;
                        Hashtable<String, String> result = new Hashtable<>();
                        // The whole reply, from offset 0 to its length, becomes the hex posId that
                        // PosIdResultTask receives.
                        result.put("posId", ByteUtils.bytesToHex(response.getSlice(0, response.getLength())));
                        notifyEvent("onQposIdResult");
                        handler.post(new PosIdResultTask(this, result));
                        break;
                    }
                    case BusinessMode_UPDATE_EmvAPP:
                        emvCommandHandler.updateEmv(device, CommandType.SetSigle, emvAppData);
                        break;
                    case BusinessMode_GET_POS_CARDNO: {
                        ApduResponse response = PosViewUtils.enqueueAndFetch(0x16, 0x50, 30, device, 30);
                        if (!checkResponse(response)) return;
                        handler.post(new CardNoResultTask(this, ByteUtils.decodePan(PosViewUtils.getConvertedValue(response, 0))));
                        break;
                    }
                    case BusinessMode_GET_PIN:
                        transactionHandler.requestPinInput(device, pan, "01");
                        break;
                    case BusinessMode_GET_ICC_EMV_DATA:
                        notifyEmvData(PosViewUtils.getConvertedValue(sendTlvRequest(0x16, 0x61, emvMessage), 0));
                        break;
                }
            } finally {
                busy = false;
            }
        });
    }

    public void setSwipeMode(SwipeMode mode) {
        swipeMode = mode;
    }

    public void setTradeMode(SwipeMode mode) {
        setSwipeMode(mode);
    }

    public void setCardTradeMode(SwipeMode mode) {
        setSwipeMode(mode);
    }

    /** doTrade: asks the app for the amount, then waits up to the timeout for a card. */
    public void doTrade(int timeout) {
        // cancelled is reset before the task is queued, so a cancel left over from an earlier
        // trade doesn't stop this one.
        timeoutSeconds = timeout;
        cancelled = false;
        worker.execute(() -> {
            // awaitAmount runs on the worker, so every command queued after doTrade waits until it
            // returns. setAmount and cancelTrade write amountRequester.amountState from other
            // threads. A false result ends the trade before any request is sent.
            if (!amountRequester.awaitAmount()) return;
            transactionHandler.sendTradeRequest(device, "", timeout, "", terminalTime, "", "", 0, swipeMode, "01", currencyCode, pan, "");
        });
    }

    public void doTrade() {
        doTrade(timeoutSeconds);
    }

    public void startTrade() {
        doTrade();
    }

    public void startTimeout(int timeout) {
        doTrade(timeout);
    }

    public void startWaitTimer(int timeout) {
        doTrade(timeout);
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TradeType tradeType) {
        this.amount = amount;
        this.cashbackAmount = cashbackAmount;
        this.currencyCode = currencyCode;
        // The one-byte code is stored as hex, so CASH gives "01" and INQUIRY gives "31".
        this.tradeTypeHex = ByteUtils.toHex(new byte[]{tradeTypeCode(tradeType)});
        this.amountFlag = true;
        amountRequester.amountState = "SET_AMOUNT";
    }

    /** The ISO transaction type of the trade: 00 goods, 01 cash, 31 inquiry. */
    public byte tradeTypeCode(TradeType tradeType) {
        // GOODS falls to the default 0x00. A null tradeType makes the switch throw
        // NullPointerException.
        switch (tradeType) {
            case CASH:
                return 0x01;
            case INQUIRY:
                return 0x31;
            default:
                return 0x00;
        }
    }

    public void startEmv(ReaderStartMode mode) {
        startMode = mode;
        // The time is read when the task runs on the worker, not when startEmv is called.
        // substring(2) drops the first two year digits, leaving a 12-digit yyMMddHHmmss stamp.
        worker.execute(() -> emvHandler.startEmv(amount, tradeTypeHex, new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()).substring(2), currencyCode, device, ""));
    }

    /** Asks the reader for PIN entry on its keypad; the reply goes through PinResultTask. */
    public void requestInput(int mode, int keyIndex, int maxLen, String title, String maskedPan, String extra, int timeout) {
        // The lambda reads the pan field when it runs, so another requestInput before this task
        // starts changes the PAN it uses.
        pan = maskedPan == null ? "" : maskedPan;
        worker.execute(() -> transactionHandler.requestPinInput(device, pan, title));
    }

    public Hashtable<String, String> receiveTlv(int mode, int index, String tags) {
        // This differs from getIccTags only in the second byte, 0x62 against 0x61. Both run on the
        // calling thread, not the worker, and block it until the reply arrives or the wait ends.
        return tlvResult(sendTlvRequest(0x16, 0x62, tags));
    }

    public Hashtable<String, String> getIccTags(int mode, int count, String tags) {
        return tlvResult(sendTlvRequest(0x16, 0x61, tags));
    }

    public Hashtable<String, String> getIccTagData(int mode, int count, String tags) {
        return getIccTags(mode, count, tags);
    }

    private ApduResponse sendTlvRequest(int p1, int p2, String tags) {
        PosViewUtils.enqueueRequest(p1, p2, 10, ByteUtils.hexToBytes(tags), device);
        // The reply wait of 10 is the same value passed to enqueueRequest.
        return device.receiveCommandWaitResult2(10);
    }

    private Hashtable<String, String> tlvResult(ApduResponse response) {
        Hashtable<String, String> result = new Hashtable<>();
        // The result is never null: a failed reply gives an empty "tlv" entry, and checkResponse
        // has already posted a TIMEOUT error.
        result.put("tlv", checkResponse(response) ? PosViewUtils.getConvertedValue(response, 0) : "");
        return result;
    }

    /** Hands the host's answer to the waiting EMV dialogue. */
    public void sendOnlineResult(String tlv) {
        // onlineData is written before state becomes SET, so whatever reacts to SET finds the data
        // already stored.
        emvHandler.onlineData = tlv;
        emvHandler.state = EmvHandler.EmvState.SET;
    }

    public void cancelTrade() {
        // Sets at once every cancel flag this class can reach: its own, the device's, the amount
        // request's and the EMV dialogue's. No command is sent to the reader from here.
        cancelled = true;
        if (device != null) device.cancelTrade = true;
        amountRequester.amountState = "CANCEL_AMOUNT";
        emvHandler.state = EmvHandler.EmvState.CANCEL;
    }

    public void cancelOperation() {
        cancelTrade();
    }

    public void resetDevice() {
        resetState = ResetState.RESETING;
        cancelTrade();
    }

    public void cancelAppSelect(boolean cancel) {
        // true cancels the application selection; false puts the EMV dialogue back to WAITING.
        emvHandler.state = cancel ? EmvHandler.EmvState.CANCEL : EmvHandler.EmvState.WAITING;
    }

    /** A reply that arrived whole and was not refused. */
    public boolean checkResponse(ApduResponse response) {
        // Null and empty replies both count as TIMEOUT. onError clears busy and posts the message,
        // so callers only need to return.
        if (response == null || response.isEmpty()) {
            onError(ErrorCode.TIMEOUT);
            return false;
        }
        return true;
    }

    public boolean isResponseOk(ApduResponse response) {
        return checkResponse(response);
    }

    public boolean isSuccess(ApduResponse response) {
        // The reply must also be whole, as checkResponse requires, and carry status 0. A missing
        // reply still posts the TIMEOUT error before false is returned.
        return checkResponse(response) && response.getStatus() == 0;
    }

    /** Polls the reader again while it is still waiting for the card or PIN. */
    public ApduResponse resendCommand(BaseDevice device, byte command, int timeout) {
        // Each poll is a new frame holding only the command byte and zero parameters, and the same
        // timeout bounds the wait for its reply.
        device.sendCommand(new ApduCommandFrame(command, 0, 0, timeout));
        return device.receiveCommandWaitResult2(timeout);
    }

    public ApduResponse keepAlive(BaseDevice device, int state) {
        // State 1 waits 15 and any other state waits 12.
        return resendCommand(device, (byte) 0x22, state == 1 ? 15 : 12);
    }

    public ApduResponse inputPin(BaseDevice device, int command, int timeout) {
        return resendCommand(device, (byte) command, timeout);
    }

    public void sendAndWait() {
        busy = true;
    }

    public void set1620Query(boolean query) {
        query1620 = query;
    }

    /**
     * Events passed here are only written to PosLog and never reach the listener, which hears only
     * through handler posts.
     */
    public void notifyEvent(String name) {
        PosLog.debug("callback: " + name);
    }

    public void logCallback(String name) {
        notifyEvent(name);
    }

    public void onCardResult(IccStatus status, Hashtable<String, String> data) {
        // Results reach onDoTradeResult on handler's thread, whichever thread produced them.
        handler.post(() -> {
            if (callback != null) callback.onDoTradeResult(status, data);
        });
    }

    public void notifyIccStatus(IccStatus status, Hashtable<String, String> data) {
        onCardResult(status, data);
    }

    public void onError(ErrorCode error) {
        // busy is cleared before the post, so the controller is ready again by the time the
        // listener hears of the error. The message the listener gets is the enum name, for example
        // TIMEOUT.
        busy = false;
        notifyEvent("onError " + error);
        handler.post(new CallbackMessageTask(this, error.name()));
    }

    public void setError(ErrorCode error) {
        onError(error);
    }

    public void setStatus(TransactionStatus status) {
        notifyEvent("onRequestDisplay " + status);
    }

    public void setIccData(String data) {
        iccData = data;
    }

    public void setCardData(String data) {
        cardData = data;
    }

    public void setErrorInfo(String info) {
        errorInfo = info;
    }

    public void setPinData(Hashtable<String, String> data) {
        pinData = data;
    }

    public void notifyPinTryLimit(Hashtable<String, String> limits) {
        pinData = limits;
    }

    public void notifyAesResult(boolean success, String message) {
        notifyEvent("onReturnAESTransmissonKeyResult " + success + " " + message);
    }

    public void notifyEmvData(String data) {
        notifyEvent("onReturnGetEMVListResult " + data);
    }

    public void notifyResult(boolean success, byte[] data) {
        notifyEvent("onReturnCustomConfigResult " + success);
    }

    public void finishCommand(String name) {
        busy = false;
        notifyEvent(name);
    }
}
