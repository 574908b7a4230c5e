/*
 * Runs an EMV card transaction for one PosController, either through a native kernel or by driving
 * a reader device frame by frame. startEmv chooses the path: with iccEnabled or readerMode 1 or 2
 * it configures the kernel and starts a KernelTask thread that answers the kernel's requests
 * through the static callbacks. Otherwise it sends a start frame, loops over response statuses for
 * application choice, card number, PIN and PIN-key exchange, then calls goOnline. User input is
 * requested by posting tasks to the controller's handler while the worker thread sleeps until the
 * volatile state leaves WAITING. parseEmvResult records encMode, which analyseData uses to pick a
 * card-data layout.
 */
package app.bluetooth;

import app.helpers.ViewUtils;

import android.text.TextUtils;


import common.codec.ByteUtils;

import com.dspread.xpos.A01Kernel;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * All fields are public and are read or written from several threads: the thread running startEmv,
 * the KernelTask poller, and whatever code handles the tasks posted to the controller's handler.
 * Only state is volatile.
 */
public class EmvHandler {
    
    /**
     * Controller shared with every method here; its device, handler, flags (iccEnabled,
     * readerMode, connected, manualOnline, batchEnabled) and user-input fields (pinInput,
     * appIndex, keepRunState) steer each branch.
     */
    public PosController terminal;
    /**
     * Built in the constructor around the same controller; startEmv uses it to send the
     * RSA-wrapped random value during the PIN-key exchange and later waits on EmvPinManager's
     * static pinChanged flag.
     */
    public EmvPinManager pinProcessor;
    
    /**
     * Handshake flag between worker threads and the code that handles posted UI tasks. Before each
     * post a worker sets WAITING and spins until another thread stores SET or CANCEL; afterwards
     * it resets WAITING. Only SET is taken as a valid answer, so any other value counts as no
     * input.
     */
    public volatile EmvState state;
    /**
     * Host reply for the online step. goOnline reads it once state leaves WAITING, uppercases it
     * and, in device mode, sends it to the reader; KernelTask status 8 hands it back to the kernel
     * as bytes.
     */
    public String onlineData;
    /**
     * Overwritten by every parseEmvResult call that gets past the script-length check.
     * processOnlineResult clears it again unless the ICC data starts with DF31.
     */
    public String issuerScriptResult;
    /**
     * Keeps KernelTask polling. startEmv sets it true before starting the thread and false after
     * the kernel is released; nothing else in this class clears it.
     */
    public boolean running;
    /**
     * Encryption or layout selector copied from byte 1 of each result frame by parseEmvResult and
     * consulted by analyseData to choose how to split the card data.
     */
    public int encMode;
    /**
     * Filled during the PIN-key exchange in startEmv with RandomData, AESKey, PAN, isOnlinePin,
     * ResetTimes and pinTryLimit, then handed to pinProcessor and the controller.
     */
    public Hashtable<String, String> pinData;
    
    /**
     * Starts in WAITING with empty strings and encMode 0; running starts true even before any
     * kernel thread exists, and startEmv sets it again before starting one.
     */
    public EmvHandler(PosController posTerminal) {
        this.state = EmvState.WAITING;
        this.onlineData = "";
        this.issuerScriptResult = "";
        this.running = true;
        this.encMode = 0;
        this.posId = "";
        this.terminal = posTerminal;
        this.pinProcessor = new EmvPinManager(posTerminal);
    }
    
    /**
     * Pos identifier found at the tail of the card data. goOnline clears it before calling
     * analyseData with true, and only the default layout in analyseData refills it.
     */
    public String posId;
    
    /**
     * Turns a kernel result code into a controller notification and returns the same code. Codes
     * missing from the switch are returned with no notification. KernelTask status 11 passes a
     * signed byte, so values above 127 arrive negative and match no case.
     */
    public static int handleResultCode(EmvHandler emvHandler, int resultCode) {
        PosController pos = emvHandler.terminal;
        switch (resultCode) {
            // Codes 69, 70 and 68 only post a result; codes 51 and 40 first mark the transaction
            // TERMINATED, so the controller status and the posted result agree.
            case 69: {
                PosController.TransactionResult txResult = PosController.TransactionResult.SELECT_APP_FAIL;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
                break;
            }
            // Code 49 reports the card as not an ICC through notifyIccStatus instead of posting a
            // transaction result.
            case 49: {
                pos.notifyIccStatus(PosController.IccStatus.NOT_ICC, null);
                break;
            }
            case 51: {
                pos.setStatus(PosController.TransactionStatus.TRANSACTION_TERMINATED);
                PosController.TransactionResult txResult = PosController.TransactionResult.TERMINATED;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
                break;
            }
            case 70: {
                PosController.TransactionResult txResult = PosController.TransactionResult.CAPK_FAIL;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
                break;
            }
            case 40: {
                pos.setStatus(PosController.TransactionStatus.TRANSACTION_TERMINATED);
                PosController.TransactionResult txResult = PosController.TransactionResult.CANCEL;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
                break;
            }
            case 68: {
                PosController.TransactionResult txResult = PosController.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
                break;
            }
        }
        return resultCode;
    }
    
    /**
     * Obtains a PIN for the kernel and returns its length or a negative code: -3 for no PIN or
     * cancel, -2 for empty input. readerMode 1 asks the device for it. Other modes prompt the user
     * through the handler and write the digits into the kernel themselves. KernelTask passes the
     * first three bytes of the kernel buffer as b0 to b2.
     */
    public static int getEmvPin(EmvHandler emvHandler, int b0, int b1, int b2) {
        A01Kernel kernel = A01Kernel.a();
        PosController pos = emvHandler.terminal;
        int result;
        // readerMode 1: the reader collects the PIN itself; the three kernel bytes are forwarded
        // in frame (16, 114) and the answer arrives within a 30 second wait.
        if (pos.readerMode == 1) {
            // The three bytes become a six-digit hex string and are then decoded back to bytes for
            // the frame body.
            String dataStr = ByteUtils.bytesToString(new byte[]{(byte) b0, (byte) b1, (byte) b2});
            ApduCommandFrame req = new ApduCommandFrame(16, 114, 30,
                    ByteUtils.stringToBytes(dataStr));
            pos.device.sendCommand(req);
            ApduResponse resp = pos.device.receiveCommandWaitResult2(30);
            // A failed or missing response is reported to the kernel as no PIN (-3) without
            // writing anything into it.
            if (!pos.isResponseOk(resp)) {
                return -3;
            }
            // The comparisons with 255, 238 and 254 show that the first response byte is expected
            // as an unsigned value.
            int encState = ByteUtils.bytesToInt(resp.getSlice(0, 1));
            // Example: a first byte of 4 returns 4, 254 returns -2, and 255 or 238 returns -3
            // after writing that byte twice into the kernel's PIN slot.
            if (encState != 255 && encState != 238) {
                result = encState != 254 ? encState : -2;
            } else {
                result = -3;
                A01Kernel.a().java_set_emv_pin(new byte[]{(byte) encState,
                        (byte) encState}, 2);
            }
        } else {
            // readerMode 2 skips the card check; other modes need the local ICC reader enabled and
            // a card present, otherwise 6 is returned without prompting.
            if (pos.readerMode != 2) {
                if (!pos.iccEnabled || !pos.readerHolder.reader.waitForCard()) {
                    return 6;
                }
            }
            // PIN slot handed to the kernel: byte 0 holds the length and up to 15 PIN characters
            // follow, so a longer PIN makes the copy below throw.
            byte[] cacheBuffer = new byte[16];
            for (int count = 0; count < cacheBuffer.length; ++count) {
                cacheBuffer[count] = 0;
            }
            PosLog.debug("<<<<<<<<<<<<excute start: get_app_emv_l2_pin");
            // Must be WAITING before the post, otherwise a stale SET or CANCEL from an earlier
            // prompt would end the wait at once.
            emvHandler.state = EmvHandler.EmvState.WAITING;
            if (pos == null) {
                throw null;
            }
            PosLog.debug("<<<<<<<<<<<<excute start: onRequestSetPin");
            
            // The posted ConnectionTask asks for the PIN. If this code ran on the thread that
            // services pos.handler, the task could never run and the loop below would spin
            // forever.
            pos.handler.post(new ConnectionTask(pos));
            // Unlike application choice in startEmv, this wait has no timeout; it ends only when
            // another thread changes state.
            while (emvHandler.state == EmvHandler.EmvState.WAITING) {
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // pinRet: any state other than SET gives -3; SET with null or empty input gives -2;
            // "EMPTYPIN" gives 0 (PIN bypass); otherwise it is the input length, so "1234" gives
            // 4.
            final String pinInput = pos.pinInput;
            int pinRet = -2;
            if (emvHandler.state == EmvHandler.EmvState.CANCEL || emvHandler.state != EmvHandler.EmvState.SET) {
                pinRet = -3; // no PIN
            } else if (pinInput != null && !"".equals(pinInput)) {
                if ("EMPTYPIN".equals(pinInput)) pinRet = 0;
                else pinRet = pinInput.length();
            }
            // Reset so the next prompt starts from WAITING.
            emvHandler.state = EmvHandler.EmvState.WAITING;
            // A lost connection overrides whatever was entered and reports no PIN; when still
            // connected, the controller sees PIN_OK followed by PROCESSING.
            if (!pos.connected) pinRet = -3;
            else {
                pos.setStatus(PosController.TransactionStatus.PIN_OK);
                pos.setStatus(PosController.TransactionStatus.PROCESSING);
            }
            
            // Only -3 writes a marker into the kernel (two 238 bytes, length 2); -2 writes nothing
            // and is just returned.
            if (pinRet < 0) {
                if (pinRet == -3) {
                    cacheBuffer[0] = cacheBuffer[1] = (byte) 238;
                    kernel.java_set_emv_pin(cacheBuffer, 2);
                }
                result = pinRet;
            } else {
                final byte[] bytes = pos.pinInput.getBytes();
                cacheBuffer[0] = (byte) pinRet;
                System.arraycopy(bytes, 0, cacheBuffer, 1, pinRet);
                kernel.java_set_emv_pin(cacheBuffer, pinRet + 1);
                kernel.java_set_jni_temp_buf(bytes, pinRet);
                result = pinRet;
            }
        }
        return result;
    }
    
    /**
     * Lets the user pick one of the kernel's candidate applications. The list is byte 0 (count),
     * then per entry two ignored bytes, a length byte and the name. Example
     * [2,x,x,3,'A','B','C',y,y,1,'D'] gives ["ABC","D"]. Always returns 0; the choice travels
     * through pos2.appIndex.
     */
    public static int selectEmvApp(EmvHandler emvHandler, byte[] buffer, int offset, int length) {
        PosLog.warn("__get_select_emv_app_result: ");
        final ArrayList<String> appNames = new ArrayList();
        // The count is a signed byte, so a value above 127 reads negative and the loop parses
        // nothing.
        final byte entries = buffer[0];
        int pos = 1;
        
        for (int i = 0; i < entries; ++i) {
            // two bytes precede the length of each application name
            pos += 2;
            // Parsing stops early on a truncated or inconsistent entry; names read so far are
            // still offered.
            if (pos >= buffer.length) {
                break;
            }
            final byte appLen = buffer[pos++];
            // A negative length or one running past the buffer end ends parsing rather than
            // throwing.
            if (appLen < 0 || appLen > buffer.length - pos) {
                break;
            }
            final byte[] appName = new byte[appLen];
            final String app = ViewUtils.copyBytesToString(buffer, pos, appName, 0, appLen, appName);
            pos += appLen;
            appNames.add(i, app);
        }
        
        PosController pos2 = emvHandler.terminal;
        emvHandler.state = EmvHandler.EmvState.WAITING;
        // EmvAppSelectTask shows the names; the selection arrives later through state and
        // pos2.appIndex, filled by other code.
        pos2.handler.post(new EmvAppSelectTask(pos2, appNames));
        
        // No timeout here; the kernel stays blocked on this request until state changes.
        while (emvHandler.state == EmvHandler.EmvState.WAITING) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
        }
        emvHandler.state = EmvHandler.EmvState.WAITING;
        // When the connection dropped during the wait, the kernel is not told any selection.
        if (pos2.connected) {
            final A01Kernel kernel = A01Kernel.a();
            kernel.java_set_emv_app(pos2.appIndex);
        }
        return 0;
    }
    
    /**
     * Powers the card and returns the reset answer as bytes, or an empty array on failure. With a
     * local reader and a card present it reads the payload directly; otherwise it asks the device
     * in frame (22, 96) with a 10 second wait.
     */
    public static byte[] powerOnIcc(EmvHandler emvHandler, byte[] buffer, int length) {
        PosLog.warn("[DoEmvApp]__icc_card_power_on");
        Object string = "";
        PosController pos = emvHandler.terminal;
        if (pos.iccEnabled && pos.readerHolder.reader.waitForCard()) {
            int[] payload = pos.readerHolder.reader.readPayload();
            // One retry: an empty first answer is logged and read again; a second empty answer
            // leaves the result empty.
            if (payload.length == 0) {
                PosLog.warn("reset fail ");
                payload = pos.readerHolder.reader.readPayload();
            }
            if (payload.length != 0) {
                string = ByteUtils.bytesToString(ByteUtils.intsToBytes(payload));
            }
        } else {
            final ApduCommandFrame req = new ApduCommandFrame(22, 96, 10,
                    ByteUtils.stringToBytes(""));
            pos.device.sendCommand(req);
            final ApduResponse resp = pos.device.receiveCommandWaitResult2(10);
            // A first response byte of 0 is treated as a failed power-on, the same as a bad
            // response.
            if (!pos.isResponseOk(resp) || resp.getByteAt(0) == 0) {
                string = "";
            } else {
                final byte[] atrSlice = resp.getSlice(1, 10);
                final String atr = ByteUtils.bytesToString(atrSlice);
                final byte atrLen = resp.getByteAt(11);
                // Returned data: length in byte 12, data from byte 13. Example: byte 12 = 4 yields
                // bytes 13 to 16.
                final byte[] responseState = resp.getSlice(13, resp.getByteAt(12));
                final String responseStates = ByteUtils.bytesToString(responseState);
                string = responseStates;
            }
        }
        
        byte[] bytes = new byte[0];
        // Empty results become a zero-length array, which KernelTask hands to the kernel with
        // length 0.
        if (string != null && !"".equals(string) && ((String) string).length() != 0) {
            bytes = ByteUtils.stringToBytes((String) string);
        }
        return bytes;
    }
    
    /**
     * Sends one command APDU to the card and returns its response, or an empty array. A local
     * reader gets the command wrapped in a fixed frame; otherwise the device relays it in frame
     * (22, 112) with a 5 second wait.
     */
    public static byte[] transmitIcc(EmvHandler emvHandler, byte[] buffer, int length) {
        PosLog.warn(ViewUtils.newBuilderWith("[DoEmvApp] __icc_data_transmit: ")
                .append(ByteUtils.bytesToString(buffer)).toString());
        String dataStr = ByteUtils.bytesToString(buffer);
        String responseData = "";
        PosController pos = emvHandler.terminal;
        if (pos.iccEnabled && pos.readerHolder.reader.waitForCard()) {
            final IccReader reader = pos.readerHolder.reader;
            final String cmdStr = dataStr;
            final byte[] cmdBytes = ByteUtils.stringToBytes(cmdStr);
            final int[] cmdInts = new int[cmdBytes.length];
            // Widens signed bytes to 0..255 for the int-based reader API: -112 (0x90) gives (16 |
            // 0x80) = 144.
            for (int index = 0; index < cmdBytes.length; ++index) {
                int value = cmdBytes[index];
                if (value < 0) {
                    value = (value & 0x7f) | 0x80;
                }
                cmdInts[index] = value;
            }
            if (reader == null) {
                throw null;
            }
            final int[] header = {104, 104, 104, 0, 5, 0, 104, 85, 0, 132,
                    0, 0, 8, 181, 22};
            // The frame is n + 10 ints for an n-byte command: the first 8 template entries, the
            // command from index 8, then 181 and 22 in the last two slots. Index 4 is replaced by
            // n masked to 8 bits, so a 5-byte command yields 15 ints.
            final int[] apduData = new int[header.length + cmdInts.length - 5];
            System.arraycopy(header, 0, apduData, 0, 8);
            apduData[4] = (cmdInts.length & 255);
            System.arraycopy(cmdInts, 0, apduData, 8, cmdInts.length);
            apduData[apduData.length - 1] = 22;
            apduData[apduData.length - 2] = 181;
            
            final int[] resp = reader.sendCommand(apduData);
            // An empty reader answer leaves responseData empty, which becomes a zero-length
            // result.
            if (resp.length != 0) {
                responseData = ByteUtils.bytesToString(ByteUtils.intsToBytes(resp));
            }
            
        } else {
            final ApduCommandFrame req = new ApduCommandFrame(22, 112, 5,
                    ByteUtils.stringToBytes(dataStr));
            pos.device.sendCommand(req);
            final ApduResponse resp = pos.device.receiveCommandWaitResult2(5);
            if (pos.isResponseOk(resp)) {
                PosLog.warn(ViewUtils.newBuilderWith("icc_transmit read: ")
                        .append(ByteUtils.bytesToString(resp.getSlice(0, resp.getLength())))
                        .toString());
                // The first byte acts as a result code: 0 means no data. Otherwise byte 2 gives
                // the length and data starts at byte 3.
                final int cmdCode = ByteUtils.bytesToInt(new byte[]{resp.getByteAt(0)});
                if (cmdCode != 0) {
                    final int val_t = ByteUtils.bytesToInt(new byte[]{resp.getByteAt(1)});
                    final int respLen = ByteUtils.bytesToInt(new byte[]{resp.getByteAt(2)});
                    // For codes 17 and 18 the length byte is extended by 255, so respLen 10 reads
                    // 265 bytes; any other code reads respLen bytes.
                    final byte[] respData = resp.getSlice(3,
                            (cmdCode == 17 || cmdCode == 18) ? (255 + respLen) : respLen);
                    responseData = ByteUtils.bytesToString(respData);
                }
            } else responseData = "";
        }
        
        byte[] bytes = new byte[0];
        if (responseData != null && !"".equals(responseData) && responseData.length() != 0) {
            bytes = ByteUtils.stringToBytes(responseData);
        }
        return bytes;
    }
    
    /**
     * Gives the kernel's online data block in processed form. It copies the first length bytes of
     * buffer (throwing if length exceeds the array) and passes them to
     * java_get_packet_emv_online_data when a local card is present. Otherwise the device handles
     * them in frame (22, 51) with a 10 second wait, and its whole response is returned. Failures
     * return an empty array.
     */
    public static byte[] encryptOnlineData(EmvHandler emvHandler, byte[] buffer, int length) {
        final byte[] dataBytes = new byte[length];
        System.arraycopy(buffer, 0, dataBytes, 0, length);
        final String onlineStr = ByteUtils.bytesToString(dataBytes);
        String encResult = "";
        PosController pos = emvHandler.terminal;
        if (pos.iccEnabled && pos.readerHolder.reader.waitForCard()) {
            PosLog.warn("emv_online_data_encrypt: " + onlineStr);
            final A01Kernel kernel = A01Kernel.a();
            encResult = ByteUtils.bytesToString(kernel.java_get_packet_emv_online_data(ByteUtils.stringToBytes(onlineStr)));
        } else {
            final ApduCommandFrame req = new ApduCommandFrame(22, 51, 10,
                    ByteUtils.stringToBytes(onlineStr));
            pos.device.sendCommand(req);
            final ApduResponse resp = pos.device.receiveCommandWaitResult2(10);
            if (pos.isResponseOk(resp) && resp.getLength() != 0) {
                encResult = ByteUtils.bytesToString(resp.getSlice(0, resp.getLength()));
            } else encResult = "";
        }
        
        byte[] bytes = new byte[0];
        if (encResult != null && !"".equals(encResult) && encResult.length() != 0) {
            bytes = ByteUtils.stringToBytes(encResult);
        }
        return bytes;
    }
    
    /**
     * Reports the chosen application index to the reader as one byte in frame (22, 49) and waits
     * up to 60 seconds; startEmv calls it after each application prompt and feeds the answer back
     * into its status loops.
     */
    public final ApduResponse requestData(BaseDevice device, int appIdx) {
        ApduCommandFrame req = new ApduCommandFrame(22, 49, 60, new byte[]{(byte) appIdx});
        device.sendCommand(req);
        return device.receiveCommandWaitResult2(60);
    }
    
    /**
     * Starts a transaction. Without a connection it sets TIMEOUT and returns. The kernel branch
     * returns once the kernel finishes. The device branch continues through several response
     * loops, each consuming the response the previous step left in resp, so their order matters.
     * Most failures just return without a callback.
     */
    public void startEmv(String tradeAmount, String transType, String extra, String terminalInfo, BaseDevice device, String additionalData) {
        PosController.ErrorCode timeoutError = PosController.ErrorCode.TIMEOUT;
        PosController pos = this.terminal;
        if (!pos.connected) {
            pos.setError(timeoutError);
            return;
        }
        try {
            // Kernel path: chosen when the local ICC reader is enabled or the reader mode is 1 or
            // 2.
            if (pos.iccEnabled || pos.readerMode == 1 || pos.readerMode == 2) {
                String configData;
                // With the local reader the configuration is the fixed "0008"; otherwise it is
                // requested from the device with body "00" in frame (22, 48).
                if (pos.iccEnabled) configData = "0008";
                else {
                    final ApduCommandFrame configReq = new ApduCommandFrame(22, 48, 10, ByteUtils.stringToBytes("00"));
                    device.sendCommand(configReq);
                    final ApduResponse configResp = device.receiveCommandWaitResult2(10);
                    configData = pos.isResponseOk(configResp) ?
                            ByteUtils.bytesToString(configResp.getSlice(0, configResp.getLength())) : "";
                }
                // An empty configuration, from a failed request for example, falls through to the
                // TIMEOUT error below.
                if (configData != null && !"".equals(configData)) {
                    final A01Kernel kernel = A01Kernel.a();
                    PosLog.warn("a01 jni init ok");
            
                    // Only two bytes of the configuration are passed to the kernel, whatever the
                    // device returned.
                    kernel.java_set_data_encryption_mode(ByteUtils.stringToBytes(configData), 2);
            
                    // A negative result from either initialisation call ends startEmv silently: no
                    // error is set and no thread has been started yet.
                    if (kernel.java_initializeEMVFile() < 0) return;
                    if (kernel.java_initializeEMVOper() < 0) return;
                    kernel.java_initEMVSession();
                    // Only START_WITH_FORCE_ONLINE sets the flag to 1; START and any other mode
                    // set 0.
                    PosController.ReaderStartMode startMode = pos.startMode;
                    if (startMode == PosController.ReaderStartMode.START) {
                        kernel.java_set_start_with_force_online(0);
                    } else if (startMode == PosController.ReaderStartMode.START_WITH_FORCE_ONLINE) {
                        kernel.java_set_start_with_force_online(1);
                    } else kernel.java_set_start_with_force_online(0);
            
                    // transType is hex text; only its first byte is used.
                    byte transTypeByte = ByteUtils.stringToBytes(transType)[0];
                    // The extra text is hex, and one "FF" byte is appended before it goes to the
                    // kernel.
                    byte[] datetimeData = ByteUtils.stringToBytes(extra + "FF");
                    kernel.java_set_trans_datatime(datetimeData, datetimeData.length);
            
                    // Left-pads the amount with F to eight hex digits: "1234" gives "FFFF1234",
                    // four bytes. More than eight digits makes substring throw, which the catch
                    // below swallows.
                    String amtStr = "FFFFFFFF";
                    int amtLen = tradeAmount != null && !"".equals(tradeAmount) ? tradeAmount.length() : 0;
                    amtStr = amtStr.substring(0, amtStr.length() - amtLen) + tradeAmount;
                    byte[] amtData = ByteUtils.stringToBytes(amtStr);
                    kernel.java_set_amount(amtData, amtData.length);
                    // A three-digit currency code gets a leading 0 so it fills two bytes: "978"
                    // gives "0978".
                    String currencyStr = terminalInfo.length() == 3 ? "0" + terminalInfo : terminalInfo;
                    byte[] currencyData = ByteUtils.stringToBytes(currencyStr);
                    kernel.java_set_trans_currency_code(currencyData, 2);
                    PosLog.warn("a01kernel inti start： " + pos);
                    // Must be true before the thread starts, or KernelTask would leave its loop at
                    // once and no kernel request would be answered.
                    this.running = true;
                    kernel.java_set_emv_status(0);
            
                    // KernelTask answers the kernel's status requests on its own thread while the
                    // kernel calls below run here; after java_startEmvApp returns, the kernel is
                    // released and running=false stops the poller.
                    new Thread(new KernelTask()).start();
                    kernel.java_a01kernel_init();
                    PosLog.warn("java_startEmvApp start>>>>>>>>>");
            
                    kernel.java_startEmvApp(transTypeByte);
                    PosLog.warn("java_startEmvApp end");
                    kernel.java_a01kernel_release();
                    this.running = false;
                    PosLog.warn("java_a01kernel_release end");
            
                    // Only the local reader holder is released; the device path needs no release
                    // here.
                    if (pos.iccEnabled) {
                        pos.readerHolder.release();
                    }
                    return;
                }
    
                // Reached when the configuration string is empty.
                pos.setError(timeoutError);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        // Device path: the reader runs the EMV steps and reports progress through response
        // statuses.
        byte[] cmdData;
        ApduResponse resp;
        // Cleared so a script result from an earlier transaction cannot leak into this one.
        this.issuerScriptResult = "";
        PosController.ReaderStartMode startMode = pos.startMode;
        PosLog.info("EMVStart>> tradeAmount: " + tradeAmount);
        
        // Sized for: mode 1, type 1, extra 7 plus marker 1, amount 4 (or 6), currency 4 (or 2),
        // length 1, amount text A, zero 1, length 1, additional D, zero 1, timeout 1, which is
        // A+D+23. The size is therefore exact when extra holds 14 hex digits; for other modes no
        // mode byte is written and one trailing zero byte remains.
        byte[] cmdBytes = new byte[1 + (19 + tradeAmount.length()) + 2 + additionalData.length() + 1];
        int index = 0;
        
        // The mode byte is written only for START and START_WITH_FORCE_ONLINE; other modes shift
        // every later field forward by one.
        if (startMode == PosController.ReaderStartMode.START) {
            cmdBytes[index++] = 0;
        } else if (startMode == PosController.ReaderStartMode.START_WITH_FORCE_ONLINE) {
            cmdBytes[index++] = 1;
        }
        
        cmdBytes[index++] = ByteUtils.stringToBytes(transType)[0];
        // The byte after extra is "06" for amounts longer than eight digits and "FF" otherwise.
        cmdData = tradeAmount.length() > 8 ? ByteUtils.stringToBytes(extra + "06") : ByteUtils.stringToBytes(extra + "FF");
        
        System.arraycopy(cmdData, 0, cmdBytes, index, cmdData.length);
        index += cmdData.length;
        
        // Amount field: up to eight digits pad to eight hex characters (four bytes), longer ones
        // to twelve (six bytes). Example "100" gives "FFFFF100"; more than twelve digits makes
        // substring throw.
        String maxStr = tradeAmount.length() > 8 ? "FFFFFFFFFFFF" : "FFFFFFFF";
        int len = "".equals(tradeAmount) ? 0 : tradeAmount.length();
        PosLog.info("tradeamount:" + tradeAmount);
        
        maxStr = maxStr.substring(0, maxStr.length() - len) + tradeAmount;
        PosLog.info("EMVStart>> str: " + maxStr);
        byte[] lenBytes = ByteUtils.stringToBytes(maxStr);
        System.arraycopy(lenBytes, 0, cmdBytes, index, lenBytes.length);
        index += lenBytes.length;
        
        // For short amounts the currency gets "0000" in front (four bytes total); for long amounts
        // the currency bytes follow the six-byte amount directly, keeping the total at 10 bytes
        // either way.
        cmdData = ByteUtils.stringToBytes((tradeAmount.length() > 8 ? "" : "0000")
                + (terminalInfo.length() == 3 ? PosViewUtils.concat("0", terminalInfo) : terminalInfo));
        System.arraycopy(cmdData, 0, cmdBytes, index, cmdData.length);
        index += cmdData.length;
        
        // The length counts a terminating zero: "100" is sent as [4,'1','0','0',0].
        cmdBytes[index++] = (byte) (tradeAmount.length() + 1);
        System.arraycopy(tradeAmount.getBytes(), 0, cmdBytes, index, tradeAmount.length());
        index += tradeAmount.length();
        
        cmdBytes[index++] = 0;
        // The additional data uses the same scheme: a length byte equal to the text length plus
        // one, the text, then the zero written next.
        cmdBytes[index++] = (byte) (1 + additionalData.length());
        System.arraycopy(additionalData.getBytes(), 0, cmdBytes, index, additionalData.length());
        index += additionalData.length();
        
        cmdBytes[index++] = 0;
        // The last byte is the timeout in tens of seconds, taken as the first byte of
        // ByteUtils.intToBytes(timeoutSeconds / 10); for 60 seconds the value is 6.
        System.arraycopy(ByteUtils.intToBytes(pos.timeoutSeconds / 10), 0, cmdBytes, index, 1);
        
        // Start frame (22, 48) with a 60 second wait; the response status decides which loop below
        // runs.
        device.sendCommand(new ApduCommandFrame(22, 48, 60, cmdBytes));
        resp = device.receiveCommandWaitResult2(60);
        
        // A failed start returns silently; the controller gets no error from this method.
        if (!pos.isResponseOk(resp)) {
            return;
        }
        
        PosLog.debug(ViewUtils.newBuilderWith("emv uc result==")
                .append(ByteUtils.bytesToString(resp.getSlice(0, resp.getLength())))
                .toString());
        PosLog.debug("uc.result()" + (int) resp.getStatus());
        
        // Status 2 asks for application choice. The body is a count byte, then per entry two
        // skipped bytes, a length byte and the name. The loop repeats while the reader keeps
        // answering with status 2.
        while (resp.getStatus() == 2) {
            PosLog.debug("select emv app");
            PosLog.debug("1630:" + ByteUtils.bytesToString(resp.getSlice(0, resp.getLength())));
            final ArrayList<String> appNames = new ArrayList<String>();
            final int allLen = resp.getLength();
            PosLog.debug("alllen = " + allLen);
            int offset = 0;
            final byte appCount = resp.getByteAt(offset++);
            
            PosLog.debug("appCount = " + (int) appCount);
            // Unlike selectEmvApp, this loop does not check lengths against the response size.
            for (int i = 0; i < appCount; i++) {
                offset++;
                offset++;
                final byte appLen = resp.getByteAt(offset++);
                final byte[] byteData = resp.getSlice(offset, appLen);
                final String appName = new String(byteData);
                offset += appLen;
                appNames.add(i, appName);
            }
            
            this.state = EmvHandler.EmvState.WAITING;
            pos.handler.post(new EmvAppSelectTask(pos, appNames));
            
            // The wait counts up to 2050 sleeps of 30 ms (about 61 s) and then calls
            // cancelAppSelect(false).
            int timeout = 0;
            while (this.state == EmvHandler.EmvState.WAITING) {
                if (timeout <= 2050) {
                    try {
                        Thread.sleep(30L);
                        ++timeout;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    pos.cancelAppSelect(false);
                    break;
                }
            }
            
            // After a disconnect, APP_SELECT_TIMEOUT is set only when the wait actually timed out;
            // otherwise the method just returns.
            if (!pos.connected) {
                if (timeout > 2050) {
                    pos.setError(PosController.ErrorCode.APP_SELECT_TIMEOUT);
                }
                return;
            }
            PosLog.debug(ViewUtils.newBuilderWith("select emv app getEmvTradeState()= ")
                    .append(this.state)
                    .toString());
            this.state = EmvHandler.EmvState.WAITING;
            if (!pos.connected) {
                return;
            }
            
            // The reply carries the next status, which may be status 2 again for another prompt.
            resp = requestData(device, pos.appIndex);
            if (!pos.isResponseOk(resp)) {
                return;
            }
        }
        
        PosLog.debug("doemvapp: log");
        // Command code 67 asks the user to confirm the card number. The worker then polls
        // pos.keepRunState, set by other code: 1 continues, 0 keeps waiting, any other value stops
        // the reader and returns.
        if (resp.getCommandCode() == 67) {
            String cardNo = new String(resp.getSlice(0, resp.getLength()));
            pos.notifyEvent("onGetCardNoResult");
            pos.handler.post(new CardNoResultTask(pos, cardNo));
            
            int timeout = 0;
            // At most 3000 polls with 1 ms sleeps, so at least three seconds before giving up.
            while (timeout < 3000) {
                final int keepRunState = pos.keepRunState;
                if (keepRunState == 1) {
                    PosLog.debug(ViewUtils.newBuilderWith("getKeepRunStu:")
                            .append(pos.keepRunState)
                            .append("继续运行")
                            .toString());
                    // keepAlive(device, 1) returns the reader's next response, which replaces resp
                    // for the following loops; keepRunState is reset for the next transaction.
                    resp = pos.keepAlive(device, 1);
                    pos.keepRunState = 0;
                    break;
                } else if (keepRunState == 0) {
                    PosLog.debug("getKeepRunStu:等待");
                    ++timeout;
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other value tells the reader to stop with keepAlive(device, 0) and
                    // abandons the transaction.
                    pos.keepAlive(device, 0);
                    PosLog.debug("getKeepRunStu:" + pos.keepRunState + "退出");
                    pos.keepRunState = 0;
                    return;
                }
            }
            
            // A timed-out confirmation stops the reader the same way as a refusal.
            if (timeout >= 3000) {
                PosLog.debug(ViewUtils.newBuilderWith("getKeepRunStu:")
                        .append(pos.keepRunState)
                        .append("超时退出")
                        .toString());
                pos.keepAlive(device, 0);
                pos.keepRunState = 0;
                return;
            }
            
            PosLog.info(ViewUtils.newBuilderWith("====cardNo====")
                    .append(ByteUtils.bytesToString(resp.getSlice(0, resp.getLength())))
                    .toString());
            
            if (!pos.isResponseOk(resp)) {
                return;
            }
        }
        
        // Set only when a PIN frame was accepted; it triggers PIN_OK and PROCESSING after the
        // PIN-key and list steps.
        boolean pinOk = false;
        // Status 10 asks for PIN entry. Each pass prompts through ConnectionTask, waits without
        // timeout for state, sends one PIN frame and loops if the reader asks again.
        while (resp.getStatus() == 10) {
            PosLog.debug("<<<<<<<<<<<<excute start: doEmvApp");
            this.state = EmvHandler.EmvState.WAITING;
            if (pos == null) {
                throw null;
            }
            PosLog.debug("<<<<<<<<<<<<excute start: onRequestSetPin");
            
            pos.handler.post(new ConnectionTask(pos));
            
            while (this.state == EmvHandler.EmvState.WAITING) {
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            PosLog.debug(ViewUtils.newBuilderWith("set emv pin getEmvTradeState()= ").append(this.state).toString());
            
            // The command code is "01" only when state is SET; cancel or any other state sends
            // "00".
            String pinCmdCode = (this.state == EmvHandler.EmvState.CANCEL || this.state != EmvHandler.EmvState.SET) ? "00" : "01";
            this.state = EmvHandler.EmvState.WAITING;
            // pinInput is taken and cleared so the next prompt cannot reuse this entry.
            String pinData = pos.pinInput;
            pos.pinInput = "";
            // Written through the controller's handler reference, not this.state, after this.state
            // was reset just above.
            pos.emvHandler.state = EmvHandler.EmvState.SET;
            // "EMPTYPIN" turns into code "FF" with no PIN bytes, so it is sent through the
            // empty-PIN branch.
            if (pinData != null && !"".equals(pinData) && pinData.equals("EMPTYPIN")) {
                pinCmdCode = "FF";
                pinData = "";
            }
            
            byte[] frameBuffer = new byte[512];
            frameBuffer[0] = ByteUtils.stringToBytes(pinCmdCode)[0];
            
            // No PIN: a two-byte frame [code, 0] in frame (22, 50).
            if (TextUtils.isEmpty(pinData)) {
                frameBuffer[1] = 0;
                byte[] emptyPinCmd = new byte[2];
                System.arraycopy(frameBuffer, 0, emptyPinCmd, 0, 2);
                device.sendCommand(new ApduCommandFrame(22, 50, 60, emptyPinCmd));
                resp = device.receiveCommandWaitResult2(60);
            } else if (pinData.contains("//")) {
                String[] segments = pinData.split("//");
                int pos0 = 1;
                
                for (int j = 0; j < segments.length; ++j) {
                    byte[] segmentBytes;
                    if (j == 0 || j == segments.length - 1) {
                        segmentBytes = ByteUtils.stringToBytes(segments[j]);
                    } else segmentBytes = segments[j].getBytes();
                    frameBuffer[pos0++] = (byte) segmentBytes.length;
                    System.arraycopy(segmentBytes, 0, frameBuffer, pos0, segmentBytes.length);
                    pos0 += segmentBytes.length;
                }
                byte[] multiCmd = new byte[pos0];
                System.arraycopy(frameBuffer, 0, multiCmd, 0, pos0);
                device.sendCommand(new ApduCommandFrame(22, 51, 60, multiCmd));
                resp = device.receiveCommandWaitResult2(60);
            } else {
                frameBuffer[1] = (byte) pinData.getBytes().length;
                System.arraycopy(pinData.getBytes(), 0, frameBuffer, 2, pinData.getBytes().length);
                int writeLen = 2 + pinData.getBytes().length;
                byte[] singleCmd = new byte[writeLen];
                System.arraycopy(frameBuffer, 0, singleCmd, 0, writeLen);
                device.sendCommand(new ApduCommandFrame(22, 50, 60, singleCmd));
                resp = device.receiveCommandWaitResult2(60);
            }
            
            PosLog.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>set emv pin end");
            // A rejected PIN frame ends the transaction without notifying the controller.
            if (!pos.isResponseOk(resp)) {
                PosLog.debug(">>>>>>>>>set emv pin failed");
                return;
            }
            
            pinOk = true;
        }
        
        // Statuses 49 (online PIN) and 50 start a PIN-key exchange. The reader sends an RSA
        // modulus, a random value is encrypted with it and sent back, and the reply is decrypted
        // with that random value and split into fields. The worker then waits for another thread
        // to deliver the final response through EmvPinManager.
        while (resp.getStatus() == 49 || resp.getStatus() == 50) {
            // Body: a two-byte key length, the key, then a flag byte. When the flag is non-zero,
            // the next byte is the try limit; otherwise the limit is 0.
            final int keyLen = ByteUtils.bytesToInt(resp.getSlice(0, 2));
            final String publicKey = ByteUtils.bytesToString(resp.getSlice(2, keyLen));
            final byte pinTryLimit = (byte) ((resp.getByteAt(2 + keyLen) == 0) ? 0 : ((int) resp.getByteAt(2 + keyLen + 1)));
            PosLog.info("publick =" + publicKey);
            final boolean isOnlinePin = resp.getStatus() == 49;
            
            this.state = EmvHandler.EmvState.WAITING;
            // A random hex string followed by 208 zero hex characters forms the plaintext; the
            // random part is also the key for decrypting the reply.
            final String temp = ByteUtils.randomHex();
            final String temp_r1 = PosViewUtils.concat(temp, "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000"
                    + "0000000000000000");
            PosLog.info("randomR1 generated");
            // The public key uses the received modulus and exponent string "10001".
            final RSAPublicKey rsaPublicKey = ByteUtils.buildPublicKey(publicKey, "10001");
            String encryptResult;
            try {
                // Encryption failure passes null to emvChangePin; the outcome then depends on that
                // method.
                encryptResult = ByteUtils.encryptRsa(rsaPublicKey, temp_r1);
            } catch (Exception e3) {
                e3.printStackTrace();
                encryptResult = null;
            }
            PosLog.info("encryptResult " + encryptResult);
            final ApduResponse pinResult = this.pinProcessor.emvChangePin(device, encryptResult);
            // Only a status 0 reply fills pinData; otherwise the wait below still runs and depends
            // on pinChanged being set elsewhere.
            if (pinResult != null && pinResult.getStatus() == 0) {
                String resu = PosViewUtils.getConvertedValue(pinResult, 0);
                PosLog.info("resut  == " + resu);
                try {
                    // If decryption throws, resu stays the raw reply and is parsed as is.
                    resu = ByteUtils.decrypt(temp, resu);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                PosLog.debug("resu decrypted");
                this.pinData = new Hashtable<String, String>();
                PosLog.error("randomDataLen start");
                // Each field is a two-hex-digit byte count doubled into characters. Example
                // "02AABB01CC02DDEE" gives random "AABB", AES key "CC" and PAN "DDEE".
                final int randomDataLen = Integer.valueOf(resu.substring(0, 2), 16) * 2;
                PosLog.error("randomDataLen " + randomDataLen);
                final String randomData = resu.substring(2, 2 + randomDataLen);
                final int aesKeyLen = Integer.valueOf(resu.substring(2 + randomDataLen, 4 + randomDataLen), 16) * 2;
                final String receivedAesKey = resu.substring(4 + randomDataLen, 4 + randomDataLen + aesKeyLen);
                final int panLen = Integer.valueOf(resu.substring(4 + randomDataLen + aesKeyLen, 6 + randomDataLen + aesKeyLen), 16) * 2;
                final String receivedPan = resu.substring(6 + randomDataLen + aesKeyLen, 6 + randomDataLen + aesKeyLen + panLen);
                
                PosLog.info("data =" + randomData);
                this.pinData.put("RandomData", randomData);
                this.pinData.put("AESKey", receivedAesKey);
                // The PAN is passed through ByteUtils.decodePan before it is stored.
                this.pinData.put("PAN", ByteUtils.decodePan(receivedPan));
                this.pinData.put("isOnlinePin", "" + isOnlinePin);
                // ResetTimes is always stored empty; pinTryLimit is the decimal form of the byte
                // read above.
                this.pinData.put("ResetTimes", "");
                this.pinData.put("pinTryLimit", "" + (int) pinTryLimit);
                if (pinProcessor == null) {
                    throw null;
                }
                // Cleared before publishing so the wait below blocks until another thread reports
                // the new PIN.
                EmvPinManager.pinChanged = false;
                pinProcessor.pinTryLimits = this.pinData;
                pos.setPinData(pinProcessor.pinTryLimits);
                
                PosLog.debug("set emv pin getEmvTradeState()= " + this.state);
            }
            
            // No timeout; this worker stays here until EmvPinManager.pinChanged becomes true.
            while (!EmvPinManager.pinChanged) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            
            // The next reader response comes from EmvPinManager; a status of 49 or 50 repeats the
            // exchange.
            resp = EmvPinManager.pinResponse;
        }
        
        // Statuses 51 and 52 ask the user to pick from a list. Byte 0 non-zero means byte 1 is a
        // sum value, then a count byte and one byte per entry. Example [1,5,2,0x0A,0x0B] gives sum
        // 5 and entries "0A","0B".
        while (resp.getStatus() == 51 || resp.getStatus() == 52) {
            PosLog.info(ViewUtils.newBuilderWith("uc.resu =").append(resp.getStatus()).toString());
            byte sum = 0;
            int offset = 0;
            if (resp.getByteAt(offset++) != 0) {
                sum = resp.getByteAt(offset++);
            }
            final byte len3 = resp.getByteAt(offset++);
            final ArrayList<String> appNames3 = new ArrayList<String>();
            PosLog.error("len = " + (int) len3);
            for (int i = 0; i < len3; ++i) {
                appNames3.add(ByteUtils.bytesToString(resp.getSlice(i + offset, 1)));
            }
            // Cleared before the post so the wait below blocks until other code sets it and stores
            // PosCommands.lastResponse.
            PosCommands.keyExchangeInProgress = false;
            PosCommands.debugMode = true;
            pos.notifyEvent("onQposIdResult");
            pos.handler.post(new ListIndexNotifyTask(pos, appNames3, sum));
            while (!PosCommands.keyExchangeInProgress) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
                PosLog.warn(ViewUtils.newBuilderWith("ispinMapSync ").append(PosCommands.keyExchangeInProgress).toString());
            }
            resp = PosCommands.lastResponse;
            PosLog.info("GetPosInfo.ispinMapSync finish");
        }
        // State is taken over from ReaderState.state rather than reset to WAITING.
        this.state = ReaderState.state;
        // The controller sees PIN_OK and then PROCESSING only when a PIN frame was accepted in the
        // status 10 loop.
        if (pinOk) {
            pos.setStatus(PosController.TransactionStatus.PIN_OK);
            pos.setStatus(PosController.TransactionStatus.PROCESSING);
        }
        
        // Command code 65 asks for PIN entry on the reader itself; inputPin is repeated while that
        // code comes back, and a failure returns.
        while (resp.getCommandCode() == 65) {
            PosLog.debug("input pining===");
            resp = pos.inputPin(device, 34, 30);
            if (!pos.isResponseOk(resp)) {
                return;
            }
        }
        
        // Status 48 ends the transaction with TRADE_LOG_FULL and no online step.
        if (resp.getStatus() == 48) {
            PosController.TransactionResult txResult = PosController.TransactionResult.TRADE_LOG_FULL;
            pos.notifyEvent("onRequestTransactionResult");
            PosViewUtils.postTransactionResult(pos, txResult, pos.handler);
            return;
        }
        PosLog.debug(ViewUtils.newBuilderWith("kaishi goOnline__")
                .append(ByteUtils.bytesToString(new byte[]{resp.getStatus()}))
                .toString());
        PosLog.debug("---------" + ByteUtils.bytesToString(resp.getSlice(0, resp.getLength())));
        // The remaining response body is the result frame that goOnline and parseEmvResult expect.
        this.goOnline(resp.getSlice(0, resp.getLength()));
    }
    
    /**
     * Relays a hex string to the reader in frame (22, 64) with a 30 second wait; goOnline uses it
     * for the host reply and for the fixed string sent in manual online mode.
     */
    public final ApduResponse sendCommand(BaseDevice device, String requestStr) {
        final ApduCommandFrame req = new ApduCommandFrame(22, 64, 30,
                ByteUtils.stringToBytes(requestStr));
        device.sendCommand(req);
        return device.receiveCommandWaitResult2(30);
    }
    
    /**
     * Acts on a result frame. Result "03" requests online authorisation; "01" and "02" combined
     * with a pack type give approved or declined. Any other combination, including an empty table,
     * closes the device and reports UNKNOWN. An empty buffer reports DEVICE_ERROR.
     */
    public void goOnline(byte[] buffer) {
        PosController.ErrorCode unknownError = PosController.ErrorCode.UNKNOWN;
        PosController pos = this.terminal;
        PosController.TransactionResult declined = PosController.TransactionResult.DECLINED;
        PosController.TransactionStatus cardRm = PosController.TransactionStatus.REMOVE_CARD;
        PosLog.debug("jinru goOnline__");
        boolean bContinue = true;
        if (buffer.length == 0) {
            pos.closeDevice(pos.device);
            ByteUtils.parseTlv(this.encMode, new byte[0]);
            PosController.TransactionResult deviceError = PosController.TransactionResult.DEVICE_ERROR;
            pos.notifyEvent("onRequestTransactionResult");
            PosViewUtils.postTransactionResult(pos, deviceError, pos.handler);
        } else {
            // A frame shorter than five bytes or with bad lengths yields an empty table, so
            // transResult is null and the error path at the end is taken.
            final Hashtable parsedData = this.parseEmvResult(buffer);
            PosLog.warn("goOnline__ hashtable: " + parsedData);
            final String transResult = (String) parsedData.get("transResult");
            final String packType = (String) parsedData.get("packType");
            // Overwrites the value parseEmvResult just stored in the field with the same table
            // entry.
            this.issuerScriptResult = (String) parsedData.get("issScriptRes");
            final String forceAccept = (String) parsedData.get("forceAccept");
            final String tlv = (String) parsedData.get("iccData");
            // Online request: the card data is decoded, OnlineProcessTask is posted and, unless
            // manualOnline is set, the worker waits for the host reply in onlineData.
            if ("03".equals(transResult)) {
                pos.setStatus(PosController.TransactionStatus.PROCESSING);
                final BaseDevice device = pos.device;
                // Reset before posting so only an answer to this request ends the wait.
                this.state = EmvState.WAITING;
                this.posId = "";
                // Called for its side effects (encMode-dependent decoding and posId); the returned
                // table is not used here.
                this.analyseData(true, tlv);
                PosLog.warn("go_online  anlysData iccData: end");
                if (!pos.manualOnline) {
                    PosLog.warn("go_online  anlysData iccData: end 222");
                    pos.handler.post(new OnlineProcessTask(pos, tlv));
                    PosLog.warn("onRequestOnlineProcess");

                    int timeout = 0;
                    // Polls about every millisecond; any state other than WAITING counts as an
                    // answer, cancel included.
                    while (true) {
                        if (this.state != EmvState.WAITING) {
                            PosLog.debug(ViewUtils.newBuilderWith("go online getEmvTradeState() = ").append(this.state).toString());
                            this.state = EmvState.WAITING;
                            String onlineDataStr = this.onlineData;
                            // Non-empty host data is uppercased before being converted from hex.
                            if (onlineDataStr != null && !"".equals(onlineDataStr)) {
                                onlineDataStr = onlineDataStr.toUpperCase();
                            }
                            PosLog.debug("onlinedata: " + onlineDataStr);
                            PosLog.debug("plen" + ByteUtils.stringToBytes(onlineDataStr).length);
                            // Only the device path sends the host reply to the reader; in kernel
                            // modes the kernel takes onlineData back through KernelTask status 8.
                            if (!pos.iccEnabled && pos.readerMode != 1 && pos.readerMode != 2) {
                                final ApduResponse result = this.sendCommand(device, onlineDataStr);
                                if (!pos.isResponseOk(result)) {
                                    break;
                                }
                                // An unrecognised final result from the reader makes bContinue
                                // false, which closes the device and reports UNKNOWN below.
                                bContinue = this.processOnlineResult(result.getSlice(0, result.getLength()));
                            }
                            break;
                        }
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // waits about timeoutSeconds for the host answer
                        if (timeout >= pos.timeoutSeconds * 1000) {
                            pos.setError(PosController.ErrorCode.ICC_ONLINE_TIMEOUT);
                            break;
                        }
                        ++timeout;
                    }
                } else {
                    PosLog.warn("111111111");
                    PosLog.debug("plen" + ByteUtils.stringToBytes("8A025A33").length);
                    if (pos.iccEnabled || pos.readerMode == 1 || pos.readerMode == 2) {
                        pos.handler.post(new OnlineProcessTask(pos, tlv));
                    } else {
                        ApduResponse result2 = this.sendCommand(device, "8A025A33");
                        if (pos.isResponseOk(result2)) {
                            pos.setStatus(cardRm);
                            pos.handler.post(new OnlineProcessTask(pos, tlv));
                        }
                    }
                }
                
                // Only a processOnlineResult false result gets here; timeouts already set
                // ICC_ONLINE_TIMEOUT and a failed send ends quietly.
                if (!bContinue) {
                    pos.closeDevice(pos.device);
                    pos.setError(unknownError);
                }
                
                return;
            }
            // Decision table: result "02" with pack 05 or 06 gives DECLINED with ICC data; with
            // pack 07 it gives DECLINED with card data.
            if ("02".equals(transResult)) {
                if ("06".equals(packType) || "05".equals(packType)) {
                    pos.setStatus(cardRm);
                    pos.setIccData(tlv);
                    pos.notifyEvent("onRequestTransactionResult");
                    PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                    return;
                }
                if ("07".equals(packType)) {
                    pos.setStatus(cardRm);
                    pos.setCardData(tlv);
                    pos.notifyEvent("onRequestTransactionResult");
                    PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                    return;
                }
            } else if ("01".equals(transResult)) {
                if ("07".equals(packType)) {
                    pos.setStatus(cardRm);
                    pos.setCardData(tlv);
                    pos.notifyEvent("onRequestTransactionResult");
                    PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                    return;
                }
                if ("03".equals(packType) || "04".equals(packType)) {
                    pos.setStatus(cardRm);
                    pos.setIccData(tlv);
                    final PosController.TransactionResult approved = PosController.TransactionResult.APPROVED;
                    pos.notifyEvent("onRequestTransactionResult");
                    PosViewUtils.postTransactionResult(pos, approved, pos.handler);
                    return;
                }
            }
            
            // Any combination not handled above, such as "01" with pack 05, ends here.
            pos.closeDevice(pos.device);
            pos.setError(unknownError);
        }
    }
    
    /**
     * Applies the final result after the host answer and returns true when the result and pack
     * type match a known outcome. It uses the same table as goOnline, but an unmatched pair
     * returns false instead of reporting an error. KernelTask statuses 7 and 9 call it and ignore
     * the result.
     */
    public boolean processOnlineResult(byte[] buffer) {
        PosController pos = this.terminal;
        PosController.TransactionResult declined = PosController.TransactionResult.DECLINED;
        PosController.TransactionStatus cardRm = PosController.TransactionStatus.REMOVE_CARD;
        final Hashtable<String, String> parsedData = this.parseEmvResult(buffer);
        final String transResult = parsedData.get("transResult");
        final String packType = parsedData.get("packType");
        this.issuerScriptResult = parsedData.get("issScriptRes");
        final String forceAccept = parsedData.get("forceAccept");
        final String tlv = parsedData.get("iccData");
        // Script results are kept only when the ICC data starts with DF31 (compared
        // case-insensitively); null or empty data keeps whatever parseEmvResult stored.
        if (tlv != null && !"".equals(tlv) && !tlv.toUpperCase().startsWith("DF31")) {
            this.issuerScriptResult = "";
        }
        if ("01".equals(transResult)) {
            if ("07".equals(packType)) {
                pos.setStatus(cardRm);
                pos.setCardData(tlv);
                pos.notifyEvent("onRequestTransactionResult");

                PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                return true;
            }
            if ("03".equals(packType) || "04".equals(packType)) {
                pos.setStatus(cardRm);
                pos.setIccData(tlv);
                final PosController.TransactionResult approved = PosController.TransactionResult.APPROVED;
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, approved, pos.handler);

                return true;
            }
        } else if ("02".equals(transResult)) {
            if ("06".equals(packType) || "05".equals(packType)) {
                pos.setStatus(cardRm);
                pos.setIccData(tlv);

                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                return true;
            }
            if ("07".equals(packType)) {
                pos.setStatus(cardRm);
                pos.setCardData(tlv);
                pos.notifyEvent("onRequestTransactionResult");
                PosViewUtils.postTransactionResult(pos, declined, pos.handler);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Splits hex card data into named fields using the layout chosen by encMode. bool allows the
     * default layout to refresh posId from trailing TLV data. Length bytes are signed, so a length
     * above 127 gives a negative array size and throws, and a truncated buffer makes arraycopy
     * throw.
     */
    public final Hashtable<String, String> analyseData(boolean bool, String iccData) {
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        PosLog.debug(ViewUtils.newBuilderWith("Hashtable-anlysData:")
                .append(this.encMode)
                .toString());
        switch (this.encMode) {
            
            // Modes 0, 16, 38 and 48 return the data untouched under "tlv".
            case 0:
            case 38:
            case 16:
            case 48: {
                hashtable.put("tlv", iccData);
                break;
            }
            // Mode 17 layout: two-byte ICC length and data, two skipped bytes, the track block,
            // fixed fields (PIN block 12, PSAM id 8, pos id 10, MAC 8), then length-prefixed texts
            // and a card sequence number.
            case 17: {
                final byte[] buffer = ByteUtils.stringToBytes(iccData);
                final int length = buffer.length;
                final int iccDataLen = ByteUtils.bytesToInt(new byte[]{buffer[0], buffer[1]});
                final byte[] iccDataBytes = new byte[iccDataLen];
                System.arraycopy(buffer, 2, iccDataBytes, 0, iccDataLen);
                final String iccDataHex = ByteUtils.bytesToString(iccDataBytes);
                // Skips two bytes after the ICC data: for a 10-byte ICC block the track length is
                // read at index 14.
                int index = iccDataLen + 2 + 2;
                final int trackDataLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                // the track block is kept together with its length byte
                final byte[] trackDataBytes = new byte[trackDataLen + 1];
                // Starting one byte back includes the length byte, so the stored track block is
                // trackDataLen + 1 bytes.
                System.arraycopy(buffer, index - 1, trackDataBytes, 0, trackDataBytes.length);
                final String trackDataHex = ByteUtils.bytesToString(trackDataBytes);
                index += trackDataLen;
                final byte[] pinBlockBytes = new byte[12];
                System.arraycopy(buffer, index, pinBlockBytes, 0, pinBlockBytes.length);
                final String pinBlockHex = ByteUtils.bytesToString(pinBlockBytes);
                index += pinBlockBytes.length;
                final byte[] psamIdBytes = new byte[8];
                System.arraycopy(buffer, index, psamIdBytes, 0, psamIdBytes.length);
                final String psamIdHex = ByteUtils.bytesToString(psamIdBytes);
                index += psamIdBytes.length;
                final byte[] posIdBytes = new byte[10];
                System.arraycopy(buffer, index, posIdBytes, 0, posIdBytes.length);
                final String posIdHex = ByteUtils.bytesToString(posIdBytes);
                index += posIdBytes.length;
                final byte[] macBlockBytes = new byte[8];
                System.arraycopy(buffer, index, macBlockBytes, 0, macBlockBytes.length);
                final String macBlockHex = ByteUtils.bytesToString(macBlockBytes);
                index += macBlockBytes.length;
                // Format id, masked PAN, expiry, service code and cardholder name each come as a
                // length byte followed by the text.
                final int formatIdLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] formatIdBytes = new byte[formatIdLen];
                final String formatId = ViewUtils.copyBytesToString(buffer, index, formatIdBytes, 0, formatIdLen, formatIdBytes);
                index += formatIdLen;
                final int maskedPanLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] maskedPanBytes = new byte[maskedPanLen];
                final String maskedPan = ViewUtils.copyBytesToString(buffer, index, maskedPanBytes, 0, maskedPanLen, maskedPanBytes);
                index += maskedPanLen;
                final int expiryDateLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] expiryDateBytes = new byte[expiryDateLen];
                String expiryDate = ViewUtils.copyBytesToString(buffer, index, expiryDateBytes, 0, expiryDateLen, expiryDateBytes);
                index += expiryDateLen;
                final int serviceCodeLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] serviceCodeBytes = new byte[serviceCodeLen];
                final String serviceCode = ViewUtils.copyBytesToString(buffer, index, serviceCodeBytes, 0, serviceCodeLen, serviceCodeBytes);
                index += serviceCodeLen;
                final int cardHolderNameLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] cardHolderNameData = new byte[cardHolderNameLen];
                final String cardHolderName = ViewUtils.copyBytesToString(buffer, index, cardHolderNameData, 0, cardHolderNameLen, cardHolderNameData);
                // Eight bytes after the name are skipped before the length-prefixed card sequence
                // number.
                index += (cardHolderNameLen + 8);
                final byte[] cardSquNoData = new byte[buffer[index++]];
                System.arraycopy(buffer, index, cardSquNoData, 0, cardSquNoData.length);
                final String cardSquNoHex = ByteUtils.bytesToString(cardSquNoData);
                index += cardSquNoData.length;
                // An optional trailing length-prefixed field replaces the expiry date read
                // earlier.
                if (index < length) {
                    final byte[] expiryData = new byte[buffer[index]];
                    System.arraycopy(buffer, index + 1, expiryData, 0, expiryData.length);
                    expiryDate = ByteUtils.bytesToString(expiryData);
                }
                hashtable.put("formatID", formatId);
                hashtable.put("maskedPAN", maskedPan);
                hashtable.put("expiryDate", expiryDate);
                hashtable.put("cardholderName", cardHolderName);
                hashtable.put("serviceCode", serviceCode);
                hashtable.put("trackblock", trackDataHex);
                hashtable.put("psamId", psamIdHex);
                hashtable.put("posId", posIdHex);
                hashtable.put("pinblock", pinBlockHex);
                hashtable.put("macblock", macBlockHex);
                hashtable.put("iccdata", iccDataHex);
                hashtable.put("cardSquNo", cardSquNoHex);
                break;
            }
            // Mode 23 matches mode 17 up to the cardholder name but takes the card sequence number
            // from the end of the buffer.
            case 23: {
                final byte[] buffer = ByteUtils.stringToBytes(iccData);
                final int length = buffer.length;
                final int iccDataLen = ByteUtils.bytesToInt(new byte[]{buffer[0], buffer[1]});
                final byte[] iccDataBytes = new byte[iccDataLen];
                System.arraycopy(buffer, 2, iccDataBytes, 0, iccDataLen);
                final String iccDataHex = ByteUtils.bytesToString(iccDataBytes);
                int index = iccDataLen + 2 + 2;
                final int trackDataLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                // the track block is kept together with its length byte
                final byte[] trackDataBytes = new byte[trackDataLen + 1];
                System.arraycopy(buffer, index - 1, trackDataBytes, 0, trackDataBytes.length);
                final String trackDataHex = ByteUtils.bytesToString(trackDataBytes);
                index += trackDataLen;
                final byte[] pinBlockBytes = new byte[12];
                System.arraycopy(buffer, index, pinBlockBytes, 0, pinBlockBytes.length);
                final String pinBlockHex = ByteUtils.bytesToString(pinBlockBytes);
                index += pinBlockBytes.length;
                final byte[] psamIdBytes = new byte[8];
                System.arraycopy(buffer, index, psamIdBytes, 0, psamIdBytes.length);
                final String psamIdHex = ByteUtils.bytesToString(psamIdBytes);
                index += psamIdBytes.length;
                final byte[] posIdBytes = new byte[10];
                System.arraycopy(buffer, index, posIdBytes, 0, posIdBytes.length);
                final String posIdHex = ByteUtils.bytesToString(posIdBytes);
                index += posIdBytes.length;
                final byte[] macBlockBytes = new byte[8];
                System.arraycopy(buffer, index, macBlockBytes, 0, macBlockBytes.length);
                final String macBlockHex = ByteUtils.bytesToString(macBlockBytes);
                index += macBlockBytes.length;
                final int formatIdLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] formatIdBytes = new byte[formatIdLen];
                final String formatId = ViewUtils.copyBytesToString(buffer, index, formatIdBytes, 0, formatIdLen, formatIdBytes);
                index += formatIdLen;
                final int maskedPanLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] maskedPanBytes = new byte[maskedPanLen];
                final String maskedPan = ViewUtils.copyBytesToString(buffer, index, maskedPanBytes, 0, maskedPanLen, maskedPanBytes);
                index += maskedPanLen;
                final int expiryDateLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] expiryDateBytes = new byte[expiryDateLen];
                final String expiryDate = ViewUtils.copyBytesToString(buffer, index, expiryDateBytes, 0, expiryDateLen, expiryDateBytes);
                index += expiryDateLen;
                final int serviceCodeLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] serviceCodeBytes = new byte[serviceCodeLen];
                final String serviceCode = ViewUtils.copyBytesToString(buffer, index, serviceCodeBytes, 0, serviceCodeLen, serviceCodeBytes);
                index += serviceCodeLen;
                final int cardHolderNameLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] cardHolderNameData = new byte[cardHolderNameLen];
                final String cardHolderName = ViewUtils.copyBytesToString(buffer, index, cardHolderNameData, 0, cardHolderNameLen, cardHolderNameData);
                // the card sequence number sits at the end of the buffer
                final byte[] cardSquNoData = new byte[buffer[length - 2]];
                // Length at the second-to-last byte and data in the last byte, e.g. a tail [1,
                // 0x01] gives "01"; a length above 1 runs past the end and throws.
                System.arraycopy(buffer, length - 1, cardSquNoData, 0, cardSquNoData.length);
                final String cardSquNoHex = ByteUtils.bytesToString(cardSquNoData);
                hashtable.put("formatID", formatId);
                hashtable.put("maskedPAN", maskedPan);
                hashtable.put("expiryDate", expiryDate);
                hashtable.put("cardholderName", cardHolderName);
                hashtable.put("serviceCode", serviceCode);
                hashtable.put("trackblock", trackDataHex);
                hashtable.put("psamId", psamIdHex);
                hashtable.put("posId", posIdHex);
                hashtable.put("pinblock", pinBlockHex);
                hashtable.put("macblock", macBlockHex);
                hashtable.put("iccdata", iccDataHex);
                hashtable.put("cardSquNo", cardSquNoHex);
                break;
            }
            // Mode 32: the track block excludes its length byte and ends in a 4-byte random
            // number. Pos id comes before PSAM id, unlike mode 17. An encrypted PIN of variable
            // length replaces the fixed PIN block, and three track-length bytes precede the card
            // sequence number.
            case 32: {
                final byte[] buffer = ByteUtils.stringToBytes(iccData);
                final int length = buffer.length;
                final int iccDataLen = ByteUtils.bytesToInt(new byte[]{buffer[0], buffer[1]});
                final byte[] iccDataBytes = new byte[iccDataLen];
                System.arraycopy(buffer, 2, iccDataBytes, 0, iccDataLen);
                final String iccDataHex = ByteUtils.bytesToString(iccDataBytes);
                int index = iccDataLen + 2 + 2;
                final int trackDataLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] trackDataBytes = new byte[trackDataLen];
                System.arraycopy(buffer, index, trackDataBytes, 0, trackDataLen);
                final String trackDataHex = ByteUtils.bytesToString(trackDataBytes);
                index += trackDataLen;
                // the last 4 bytes of the track data are the random number
                final String trackRandomNumber = trackDataHex.substring(trackDataLen * 2 - 8, trackDataLen * 2);
                // Example: a 20-byte track gives 40 hex characters, the block is characters 0 to
                // 31 and the random number characters 32 to 39; fewer than 4 bytes makes substring
                // throw.
                final String trackBlock = trackDataHex.substring(0, trackDataLen * 2 - 8);
                final byte[] posIdBytes = new byte[10];
                System.arraycopy(buffer, index, posIdBytes, 0, posIdBytes.length);
                final String posIdHex = ByteUtils.bytesToString(posIdBytes);
                index += posIdBytes.length;
                final byte[] psamIdBytes = new byte[8];
                System.arraycopy(buffer, index, psamIdBytes, 0, psamIdBytes.length);
                final String psamIdHex = ByteUtils.bytesToString(psamIdBytes);
                index += psamIdBytes.length;
                final byte[] macBlockBytes = new byte[8];
                System.arraycopy(buffer, index, macBlockBytes, 0, macBlockBytes.length);
                final String macBlockHex = ByteUtils.bytesToString(macBlockBytes);
                index += macBlockBytes.length;
                final int encryptedPinLength = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] encryptedPinBytes = new byte[encryptedPinLength];
                System.arraycopy(buffer, index, encryptedPinBytes, 0, encryptedPinLength);
                final String encryptedPin = ByteUtils.bytesToString(encryptedPinBytes);
                index += encryptedPinLength;
                final int formatIdLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] formatIdBytes = new byte[formatIdLen];
                final String formatId = ViewUtils.copyBytesToString(buffer, index, formatIdBytes, 0, formatIdLen, formatIdBytes);
                index += formatIdLen;
                final int maskedPanLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] maskedPanBytes = new byte[maskedPanLen];
                final String maskedPan = ViewUtils.copyBytesToString(buffer, index, maskedPanBytes, 0, maskedPanLen, maskedPanBytes);
                index += maskedPanLen;
                final int expiryDateLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] expiryDateBytes = new byte[expiryDateLen];
                String cardExpiry = ViewUtils.copyBytesToString(buffer, index, expiryDateBytes, 0, expiryDateLen, expiryDateBytes);
                index += expiryDateLen;
                final int serviceCodeLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] serviceCodeBytes = new byte[serviceCodeLen];
                final String serviceCode = ViewUtils.copyBytesToString(buffer, index, serviceCodeBytes, 0, serviceCodeLen, serviceCodeBytes);
                index += serviceCodeLen;
                final int cardHolderNameLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
                final byte[] cardHolderNameData = new byte[cardHolderNameLen];
                final String cardHolderName = ViewUtils.copyBytesToString(buffer, index, cardHolderNameData, 0, cardHolderNameLen, cardHolderNameData);
                index += cardHolderNameLen;
                // Each track length byte is stored as text built by PosViewUtils.appendToString.
                final String track1Length = PosViewUtils.appendToString(new StringBuilder(), buffer[index++], "");
                final String track2Length = PosViewUtils.appendToString(new StringBuilder(), buffer[index++], "");
                final String track3Length = PosViewUtils.appendToString(new StringBuilder(), buffer[index++], "");
                final byte[] cardSquNoData = new byte[buffer[index++]];
                System.arraycopy(buffer, index, cardSquNoData, 0, cardSquNoData.length);
                final String cardSquNoHex = ByteUtils.bytesToString(cardSquNoData);
                index += cardSquNoData.length;
                // As in mode 17, optional trailing data overrides the expiry date.
                if (index < length) {
                    final byte[] expiryData = new byte[buffer[index]];
                    System.arraycopy(buffer, index + 1, expiryData, 0, expiryData.length);
                    cardExpiry = ByteUtils.bytesToString(expiryData);
                }
                hashtable.put("formatID", formatId);
                hashtable.put("maskedPAN", maskedPan);
                hashtable.put("expiryDate", cardExpiry);
                hashtable.put("cardholderName", cardHolderName);
                hashtable.put("serviceCode", serviceCode);
                hashtable.put("trackblock", trackBlock);
                hashtable.put("psamId", psamIdHex);
                hashtable.put("posId", posIdHex);
                hashtable.put("pinblock", encryptedPin);
                hashtable.put("macblock", macBlockHex);
                hashtable.put("iccdata", iccDataHex);
                hashtable.put("cardSquNo", cardSquNoHex);
                hashtable.put("track1Length", track1Length);
                hashtable.put("track2Length", track2Length);
                hashtable.put("track3Length", track3Length);
                hashtable.put("trackRandomNumber", trackRandomNumber);
                break;
            }
            // Default layout: ICC data, then encrypted tracks, texts, PIN block and KSNs, followed
            // by optional fields that are read only while bytes remain.
            default: {
                final byte[] buffer = ByteUtils.stringToBytes(iccData);
                final int length = buffer.length;
                final int iccDataLen = ByteUtils.bytesToInt(new byte[]{buffer[0], buffer[1]});
                final byte[] iccDataBytes2 = new byte[iccDataLen];
                System.arraycopy(buffer, 2, iccDataBytes2, 0, iccDataLen);
                final String iccDataHex = ByteUtils.bytesToString(iccDataBytes2);
                int index2 = iccDataLen + 2;
                // With nothing after the ICC data, only "iccdata" is returned; posId and the other
                // keys are absent.
                if (index2 >= length) {
                    hashtable.put("iccdata", iccDataHex);
                    break;
                }
                // Two bytes between the ICC data and the first track length are skipped.
                index2 += 2;
                final byte track1DataLen = buffer[index2++];
                final byte[] track1DataBytes = new byte[track1DataLen];
                System.arraycopy(buffer, index2, track1DataBytes, 0, track1DataLen);
                final String track1DataHex = ByteUtils.bytesToString(track1DataBytes);
                index2 += track1DataLen;
                final byte track2DataLen = buffer[index2++];
                final byte[] track2DataBytes = new byte[track2DataLen];
                System.arraycopy(buffer, index2, track2DataBytes, 0, track2DataLen);
                final String track2DataHex = ByteUtils.bytesToString(track2DataBytes);
                index2 += track2DataLen;
                final byte track3DataLen = buffer[index2++];
                final byte[] track3DataBytes = new byte[track3DataLen];
                System.arraycopy(buffer, index2, track3DataBytes, 0, track3DataLen);
                final String track3DataHex = ByteUtils.bytesToString(track3DataBytes);
                index2 += track3DataLen;
                final byte[] formatIdBytes = new byte[buffer[index2++]];
                final String formatId = ViewUtils.copyBytesToString(buffer, index2, formatIdBytes, 0, formatIdBytes.length, formatIdBytes);
                index2 += formatIdBytes.length;
                final byte[] maskedPanBytes = new byte[buffer[index2++]];
                final String maskedPan = ViewUtils.copyBytesToString(buffer, index2, maskedPanBytes, 0, maskedPanBytes.length, maskedPanBytes);
                index2 += maskedPanBytes.length;
                // This length-prefixed field is read and skipped; the expiry reported later comes
                // from the ICC application expiry field.
                final byte[] unusedFieldBytes = new byte[buffer[index2++]];
                System.arraycopy(buffer, index2, unusedFieldBytes, 0, unusedFieldBytes.length);
                new String(unusedFieldBytes);
                index2 += unusedFieldBytes.length;
                final byte[] serviceCodeBytes = new byte[buffer[index2++]];
                final String serviceCode = ViewUtils.copyBytesToString(buffer, index2, serviceCodeBytes, 0, serviceCodeBytes.length, serviceCodeBytes);
                index2 += serviceCodeBytes.length;
                final byte[] cardHolderNameBytes = new byte[buffer[index2++]];
                final String cardHolderName = ViewUtils.copyBytesToString(buffer, index2, cardHolderNameBytes, 0, cardHolderNameBytes.length, cardHolderNameBytes);
                index2 += cardHolderNameBytes.length;
                final byte[] pinBlockBytes = new byte[buffer[index2++]];
                System.arraycopy(buffer, index2, pinBlockBytes, 0, pinBlockBytes.length);
                final String pinBlock = ByteUtils.bytesToString(pinBlockBytes);
                index2 += pinBlockBytes.length;
                final byte[] trackKsnBytes = new byte[buffer[index2++]];
                System.arraycopy(buffer, index2, trackKsnBytes, 0, trackKsnBytes.length);
                final String trackKsn = ByteUtils.bytesToString(trackKsnBytes);
                index2 += trackKsnBytes.length;
                final byte[] pinKsnBytes = new byte[buffer[index2++]];
                System.arraycopy(buffer, index2, pinKsnBytes, 0, pinKsnBytes.length);
                final String pinKsn = ByteUtils.bytesToString(pinKsnBytes);
                index2 += pinKsnBytes.length;
                // Each optional field below is read only when index2 is still inside the buffer,
                // so older shorter frames leave these values empty.
                String trackRandomNumber = "";
                String pinRandomNumber = "";
                String psamNo = "";
                if (index2 < length) {
                    final byte[] trackRandomBytes = new byte[buffer[index2++]];
                    System.arraycopy(buffer, index2, trackRandomBytes, 0, trackRandomBytes.length);
                    trackRandomNumber = ByteUtils.bytesToString(trackRandomBytes);
                    index2 += trackRandomBytes.length;
                }
                if (index2 < length) {
                    final byte[] pinRandomBytes = new byte[buffer[index2++]];
                    System.arraycopy(buffer, index2, pinRandomBytes, 0, pinRandomBytes.length);
                    pinRandomNumber = ByteUtils.bytesToString(pinRandomBytes);
                    index2 += pinRandomBytes.length;
                }
                if (index2 < length) {
                    final byte[] psamNoArray = new byte[buffer[index2++]];
                    psamNo = ViewUtils.copyBytesToString(buffer, index2, psamNoArray, 0, psamNoArray.length, psamNoArray);
                    index2 += psamNoArray.length;
                }
                String track1Length = "";
                String track2Length = "";
                String track3Length = "";
                if (index2 < length) {
                    // Track lengths are reported as signed decimal numbers, so a byte of 0x80
                    // reads "-128".
                    track1Length = "" + (int) buffer[index2];
                    track2Length = "" + (int) buffer[index2 + 1];
                    track3Length = "" + (int) buffer[index2 + 2];
                    index2 += 3;
                }
                String encPan = "";
                if (index2 < length) {
                    final byte[] encPanBytes = new byte[buffer[index2++]];
                    System.arraycopy(buffer, index2, encPanBytes, 0, encPanBytes.length);
                    encPan = ByteUtils.bytesToString(encPanBytes);
                    index2 += encPanBytes.length;
                }
                String newPinBlock = "";
                // the new PIN block is only present behind the tag byte 0xC9
                if (index2 < length && buffer[index2] == -55) {
                    // Skips the 0xC9 tag byte before reading the length.
                    index2++;
                    final byte[] newPinBlockBytes = new byte[buffer[index2++]];
                    System.arraycopy(buffer, index2, newPinBlockBytes, 0, newPinBlockBytes.length);
                    newPinBlock = ByteUtils.bytesToString(newPinBlockBytes);
                    index2 += newPinBlockBytes.length;
                }
                // A one-byte sequence number is taken directly, with "FF" meaning none; any other
                // length skips that field and reads the next length-prefixed field as the sequence
                // number.
                String cardSquNo = "";
                if (index2 < length) {
                    final byte cardSquNoLength = buffer[index2++];
                    if (cardSquNoLength == 1) {
                        if (index2 < length) {
                            final byte[] cardSquNoArray = new byte[cardSquNoLength];
                            System.arraycopy(buffer, index2, cardSquNoArray, 0, cardSquNoArray.length);
                            cardSquNo = ByteUtils.bytesToString(cardSquNoArray);
                            // "FF" is treated as no sequence number and reported empty.
                            if ("FF".equals(cardSquNo)) {
                                cardSquNo = "";
                            }
                            index2 += cardSquNoLength;
                        }
                    } else {
                        // skip this field and take the following one
                        index2 += cardSquNoLength;
                        // Only read when bytes remain after the skipped field.
                        if (index2 < length) {
                            final byte[] cardSquNoArray2 = new byte[buffer[index2++]];
                            System.arraycopy(buffer, index2, cardSquNoArray2, 0, cardSquNoArray2.length);
                            cardSquNo = ByteUtils.bytesToString(cardSquNoArray2);
                            index2 += cardSquNoArray2.length;
                        }
                    }
                }
                String iccCardAppexpiryDate = "";
                if (index2 < length) {
                    final byte[] iccCardAppexpiryDateArray = new byte[buffer[index2++]];
                    System.arraycopy(buffer, index2, iccCardAppexpiryDateArray, 0, iccCardAppexpiryDateArray.length);
                    iccCardAppexpiryDate = ByteUtils.bytesToString(iccCardAppexpiryDateArray);
                    index2 += iccCardAppexpiryDateArray.length;
                }
                // With bool false, posId keeps its previous value and is still reported.
                if (bool) {
                    if (index2 < length) {
                        final byte[] remaining = new byte[length - index2];
                        System.arraycopy(buffer, index2, remaining, 0, remaining.length);
                        // Hashtable rejects null values, so if parseTlv yields no posID the put
                        // below throws.
                        this.posId = (String) ByteUtils.parseTlv(this.encMode, remaining).get("posID");
                    } else {
                        this.posId = "";
                    }
                }
                hashtable.put("posID", this.posId);
                String iccCardAppexpiryDate2 = iccCardAppexpiryDate;
                // The expiry date is characters 6 to 11 of a field of at least 12 hex characters:
                // "0102030A0B0C" gives "0A0B0C"; shorter values are used as is.
                if (iccCardAppexpiryDate2 != null && !"".equals(iccCardAppexpiryDate2) && iccCardAppexpiryDate2.length() >= 12) {
                    iccCardAppexpiryDate2 = iccCardAppexpiryDate2.substring(6, 12);
                }
                // Track 1 is not part of encTracks; it is available separately as encTrack1.
                final String encTracks = track2DataHex + track3DataHex;
                hashtable.put("formatID", formatId);
                hashtable.put("maskedPAN", maskedPan);
                hashtable.put("expiryDate", iccCardAppexpiryDate2);
                hashtable.put("cardholderName", cardHolderName);
                hashtable.put("serviceCode", serviceCode);
                hashtable.put("track1Length", track1Length.trim());
                hashtable.put("track2Length", track2Length.trim());
                hashtable.put("track3Length", track3Length.trim());
                hashtable.put("encTracks", encTracks.trim());
                hashtable.put("encTrack1", track1DataHex);
                hashtable.put("encTrack2", track2DataHex);
                hashtable.put("encTrack3", track3DataHex);
                hashtable.put("pinBlock", pinBlock);
                hashtable.put("trackRandomNumber", trackRandomNumber);
                hashtable.put("pinRandomNumber", pinRandomNumber);
                hashtable.put("psamNo", psamNo);
                hashtable.put("encPAN", encPan);
                hashtable.put("iccdata", iccDataHex);
                hashtable.put("cardSquNo", cardSquNo);
                hashtable.put("iccCardAppexpiryDate", iccCardAppexpiryDate);
                hashtable.put("trackksn", trackKsn);
                hashtable.put("pinKsn", pinKsn);
                hashtable.put("newPinBlock", newPinBlock);
                break;
            }
        }
        return hashtable;
    }
    
    /**
     * Splits a result frame. Byte 0 is skipped; byte 1 is encMode, byte 2 the result and byte 3
     * the pack type. Byte 4 is the script length with the script after it, then a length-prefixed
     * force-accept field, then a two-byte length and the summary data. Any length check that fails
     * returns an empty table.
     */
    public Hashtable<String, String> parseEmvResult(byte[] buffer) {
        PosController pos = this.terminal;
        PosLog.info(ViewUtils.newBuilderWith("analysisEmvResult: ")
                .append(ByteUtils.bytesToString(buffer))
                .toString());
        final Hashtable<String, String> hashtable = new Hashtable<String, String>();
        // Fewer than five bytes cannot hold the fixed header, so the caller gets an empty table.
        if (buffer == null || buffer.length < 5) {
            return hashtable;
        }
        
        // encMode is stored before the length checks, so it changes even when the table comes back
        // empty.
        this.encMode = buffer[1];
        PosLog.error(ViewUtils.newBuilderWith("encMode ===").append(this.encMode).toString());
        final String resultStringHex = ByteUtils.bytesToString(new byte[]{buffer[2]});
        final String packTypeHex = ByteUtils.bytesToString(new byte[]{buffer[3]});
        
        final int issuerScriptResultLength = ByteUtils.bytesToInt(new byte[]{buffer[4]});
        // The script must leave at least one byte for the force-accept length.
        if (issuerScriptResultLength < 0 || issuerScriptResultLength >= buffer.length - 5) {
            return hashtable;
        }
        final byte[] issuerScriptResultBytes = new byte[issuerScriptResultLength];
        System.arraycopy(buffer, 5, issuerScriptResultBytes, 0, issuerScriptResultLength);
        this.issuerScriptResult = ByteUtils.bytesToString(issuerScriptResultBytes);
        int index = issuerScriptResultLength + 5;
        final byte forceAcceptLen = buffer[index++];
        // The force-accept field must leave two bytes for the summary length.
        if (forceAcceptLen < 0 || forceAcceptLen > buffer.length - index - 2) {
            return hashtable;
        }
        final byte[] forceAcceptBinArray = new byte[forceAcceptLen];
        System.arraycopy(buffer, index, forceAcceptBinArray, 0, forceAcceptBinArray.length);
        final String forceAccept = ByteUtils.bytesToString(forceAcceptBinArray);
        index += forceAcceptBinArray.length;
        
        final int sumDataLen = ByteUtils.bytesToInt(new byte[]{buffer[index], buffer[index + 1]});
        index += 2;
        // The summary must fit in the bytes that remain; the caller sees it as iccData.
        if (sumDataLen < 0 || sumDataLen > buffer.length - index) {
            return hashtable;
        }
        final byte[] sumDataBinArray = new byte[sumDataLen];
        System.arraycopy(buffer, index, sumDataBinArray, 0, sumDataLen);
        String sumData = ByteUtils.bytesToString(sumDataBinArray);
        index += sumDataLen;
        String tlv2Data_tmp = "";
        // Without batch mode, the summary is prefixed with its length in four hex digits and every
        // remaining byte is appended to iccData.
        if (!pos.batchEnabled) {
            PosLog.warn("+++++++++++no batch");
            if (index < buffer.length) {
                PosLog.info(PosViewUtils.newBuilderWithInt("index ======", index, "===")
                        .append(buffer.length)
                        .toString());
                final String sumDataLenHex = ByteUtils.bytesToString(ByteUtils.intToBytes(sumDataLen));
                // A two-character length gets "00" in front, so "A0" becomes "00A0".
                sumData = PosViewUtils.concat(sumDataLenHex.length() == 2 ? PosViewUtils.concat("00", sumDataLenHex) : sumDataLenHex, sumData);
                
                final byte[] buffer3 = new byte[buffer.length - index];
                System.arraycopy(buffer, index, buffer3, 0, buffer3.length);
                tlv2Data_tmp = ByteUtils.bytesToString(buffer3);
                index += sumDataLen;
            }
        }
        // With batch mode on, iccData is the summary alone.
        final String tlv2Data = PosViewUtils.concat(sumData, tlv2Data_tmp);
        // An optional length-prefixed tail is stored as "tagC" only when it fits in the buffer.
        if (index < buffer.length) {
            final int tagCLen = ByteUtils.bytesToInt(new byte[]{buffer[index++]});
            if (tagCLen <= buffer.length - index) {
                final byte[] tagCBytes = new byte[tagCLen];
                System.arraycopy(buffer, index, tagCBytes, 0, tagCBytes.length);
                hashtable.put("tagC", ByteUtils.bytesToString(tagCBytes));
                PosLog.warn("=======icc90");
            }
        }
        
        hashtable.put("transResult", resultStringHex);
        hashtable.put("packType", packTypeHex);
        hashtable.put("issScriptRes", this.issuerScriptResult);
        hashtable.put("forceAccept", forceAccept);
        hashtable.put("iccData", tlv2Data);
        return hashtable;
        
    }
    
    /**
     * Powers the card off and returns the fixed string "1122" on success or an empty string on a
     * failed reader response. A local card is released directly; otherwise cardType goes to the
     * device in frame (22, 128) with a 10 second wait.
     */
    public String powerOffIcc(String cardType) {
        PosController pos = this.terminal;
        if (pos.iccEnabled && pos.readerHolder.reader.waitForCard()) {
            pos.readerHolder.release();
            return "1122";
        }
        final ApduCommandFrame req = new ApduCommandFrame(22, 128, 10,
                ByteUtils.stringToBytes(cardType));
        pos.device.sendCommand(req);
        ApduResponse resp = pos.device.receiveCommandWaitResult2(10);
        if (!pos.isResponseOk(resp)) {
            return "";
        }
        return "1122";
    }
    
    /**
     * Poller that serves the kernel's requests. It reads the status about every millisecond while
     * running is true. It clears the status to 0 before handling so the request is not served
     * twice, puts the answer in the temp buffer and sets status 13. Unknown statuses are ignored,
     * and any exception ends the thread.
     */
    public class KernelTask implements Runnable {
        @Override
        public void run() {
            try {
                final A01Kernel a01 = A01Kernel.a();
                while (EmvHandler.this.running) {
                    switch (a01.java_get_emv_status()) {
                        // Status 2: power off. The temp buffer is read but not used, and the
                        // "1122" answer goes back as bytes.
                        case 2: {
                            a01.java_set_emv_status(0);
                            final EmvHandler emvHandler3 = EmvHandler.this;
                            a01.java_get_jni_temp_buf();
                            a01.java_get_jni_temp_buf_len();
                            PosLog.warn("[DoEmvApp] __icc_card_power_off");
                            final String powerOffResult = emvHandler3.powerOffIcc("");
                            byte[] powerOffBytes;
                            if (!"".equals(powerOffResult) && powerOffResult.length() != 0) {
                                powerOffBytes = ByteUtils.stringToBytes(powerOffResult);
                            } else {
                                powerOffBytes = new byte[0];
                            }
                            a01.java_set_jni_temp_buf(powerOffBytes, powerOffBytes.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 3: sends the buffered APDU to the card and returns the card's
                        // response.
                        case 3: {
                            a01.java_set_emv_status(0);
                            final byte[] transmitIcc = transmitIcc(EmvHandler.this, a01.java_get_jni_temp_buf(), a01.java_get_jni_temp_buf_len());
                            PosLog.warn("[doEmvApp] icc_transmit: " + ByteUtils.bytesToString(transmitIcc));
                            a01.java_set_jni_temp_buf(transmitIcc, transmitIcc.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 1: power on, returning the reset answer or an empty buffer.
                        case 1: {
                            a01.java_set_emv_status(0);
                            final byte[] powerOnIcc = powerOnIcc(EmvHandler.this, a01.java_get_jni_temp_buf(), a01.java_get_jni_temp_buf_len());
                            PosLog.warn("[doEmvApp] power on: " + ByteUtils.bytesToString(powerOnIcc));
                            a01.java_set_jni_temp_buf(powerOnIcc, powerOnIcc.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 4: PIN request built from the first three temp bytes. Negative
                        // results are returned as the length of an empty buffer; a non-negative
                        // result is not written here.
                        case 4: {
                            a01.java_set_emv_status(0);
                            final byte[] jniTempBuf = a01.java_get_jni_temp_buf();
                            final int getEmvPin = getEmvPin(EmvHandler.this,
                                    jniTempBuf[0],
                                    jniTempBuf[1],
                                    jniTempBuf[2]);
                            PosLog.warn("[doEmvApp] get_emv_pin: " + getEmvPin);
                            if (getEmvPin < 0) {
                                a01.java_set_jni_temp_buf(new byte[0], getEmvPin);
                            }
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 5: application choice. selectEmvApp returns 0, sent back as the
                        // length, and the chosen index reaches the kernel through
                        // java_set_emv_app.
                        case 5: {
                            a01.java_set_emv_status(0);
                            final int selectEmvApp = selectEmvApp(EmvHandler.this,
                                    a01.java_get_jni_temp_buf(),
                                    a01.java_get_jni_temp_buf_len(),
                                    30);
                            PosLog.warn("[doEmvApp] __get_select_emv_app_result: " + selectEmvApp);
                            a01.java_set_jni_temp_buf(new byte[0], selectEmvApp);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 6: the buffered bytes are a card number shown through
                        // CardNoResultTask; the kernel gets an empty reply without waiting for
                        // confirmation.
                        case 6: {
                            a01.java_set_emv_status(0);
                            final EmvHandler emvHandler4 = EmvHandler.this;
                            final byte[] jniTempBuf2 = a01.java_get_jni_temp_buf();
                            final int len = a01.java_get_jni_temp_buf_len();
                            if (emvHandler4 == null) throw null;
                            final byte[] buffer4 = new byte[len];
                            System.arraycopy(jniTempBuf2, 0, buffer4, 0, len);
                            final String cardNo = new String(buffer4);
                            
                            PosController pos = emvHandler4.terminal;
                            pos.notifyEvent("onGetCardNoResult");
                            pos.handler.post(new CardNoResultTask(pos, cardNo));
                            PosLog.warn("[doEmvApp] __get_select_emv_app_result: " + 0);
                            a01.java_set_jni_temp_buf(new byte[0], 0);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 7: applies the buffered result through processOnlineResult and
                        // replies empty whatever that returns.
                        case 7: {
                            a01.java_set_emv_status(0);
                            final EmvHandler emvHandler5 = EmvHandler.this;
                            final byte[] jniTempBuf3 = a01.java_get_jni_temp_buf();
                            final int len2 = a01.java_get_jni_temp_buf_len();
                            if (emvHandler5 == null) throw null;
                            final byte[] buffer5 = new byte[len2];
                            System.arraycopy(jniTempBuf3, 0, buffer5, 0, len2);
                            emvHandler5.processOnlineResult(buffer5);
                            PosLog.warn("[doEmvApp] __save_emv_water: " + 0);
                            a01.java_set_jni_temp_buf(new byte[0], 0);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 8: goOnline blocks this thread until the host answers or times
                        // out, so no other kernel request is served meanwhile; onlineData is then
                        // returned as bytes.
                        case 8: {
                            a01.java_set_emv_status(0);
                            final EmvHandler emvHandler6 = EmvHandler.this;
                            final byte[] jniTempBuf4 = a01.java_get_jni_temp_buf();
                            final int len3 = a01.java_get_jni_temp_buf_len();
                            if (emvHandler6 == null) throw null;
                            final byte[] buffer6 = new byte[len3];
                            System.arraycopy(jniTempBuf4, 0, buffer6, 0, len3);
                            emvHandler6.goOnline(buffer6);
                            final byte[] stringToBytes = ByteUtils.stringToBytes(emvHandler6.onlineData);
                            PosLog.warn("[doEmvApp] __go_online: " + ByteUtils.bytesToString(stringToBytes));
                            a01.java_set_jni_temp_buf(stringToBytes, stringToBytes.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 9: applies the host result and echoes the same bytes back to the
                        // kernel.
                        case 9: {
                            a01.java_set_emv_status(0);
                            final EmvHandler emvHandler7 = EmvHandler.this;
                            final byte[] jniTempBuf5 = a01.java_get_jni_temp_buf();
                            final int len4 = a01.java_get_jni_temp_buf_len();
                            if (emvHandler7 == null) throw null;
                            final byte[] buffer7 = new byte[len4];
                            System.arraycopy(jniTempBuf5, 0, buffer7, 0, len4);
                            emvHandler7.processOnlineResult(buffer7);
                            PosLog.warn("[doEmvApp] __go_online_result: " + ByteUtils.bytesToString(buffer7));
                            a01.java_set_jni_temp_buf(buffer7, len4);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 11: the first temp byte goes to handleResultCode and is also sent
                        // back as the reply length.
                        case 11: {
                            a01.java_set_emv_status(0);
                            final byte b = a01.java_get_jni_temp_buf()[0];
                            handleResultCode(EmvHandler.this, b);
                            PosLog.warn("[doEmvApp] __host_make_nodata_packet: " + (int) b);
                            a01.java_set_jni_temp_buf(new byte[0], b);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 12: the online data block is processed by encryptOnlineData and
                        // the result returned.
                        case 12: {
                            a01.java_set_emv_status(0);
                            final byte[] encryptOnlineData = encryptOnlineData(EmvHandler.this,
                                    a01.java_get_jni_temp_buf(),
                                    a01.java_get_jni_temp_buf_len());
                            PosLog.warn("[doEmvApp] __emv_online_data_encrypt: " + ByteUtils.bytesToString(encryptOnlineData));
                            a01.java_set_jni_temp_buf(encryptOnlineData, encryptOnlineData.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                        // Status 10: card exception. Byte 0 is dropped and the rest becomes the
                        // controller's error info as hex, followed by TERMINATED. The length comes
                        // from the array itself rather than java_get_jni_temp_buf_len.
                        case 10: {
                            a01.java_set_emv_status(0);
                            final byte[] jniTempBuf6 = a01.java_get_jni_temp_buf();
                            final int len5 = jniTempBuf6.length;
                            final byte b2 = jniTempBuf6[0];
                            final byte[] buffer8 = new byte[len5 - 1];
                            System.arraycopy(jniTempBuf6, 1, buffer8, 0, buffer8.length);
                            final PosController pos2 = EmvHandler.this.terminal;
                            pos2.setStatus(PosController.TransactionStatus.TRANSACTION_TERMINATED);
                            final byte[] buffer9 = new byte[buffer8.length];
                            System.arraycopy(buffer8, 0, buffer9, 0, buffer8.length);
                            pos2.setErrorInfo(ByteUtils.bytesToString(buffer9));
                            final PosController.TransactionResult transactionResult = PosController.TransactionResult.TERMINATED;
                            pos2.notifyEvent("onRequestTransactionResult");
                            pos2.handler.post(new TransactionResultTask(pos2, transactionResult));
                            PosLog.warn("[doEmvApp] __emv_icc_exception: " + buffer8.length);
                            a01.java_set_jni_temp_buf(new byte[0], buffer8.length);
                            a01.java_set_emv_status(13);
                            break;
                        }
                    }
                    
                    // A 1 ms pause between polls; interruptions are ignored.
                    try {
                        Thread.sleep(1L);
                    } catch (Exception ex) {}
                }
                PosLog.warn("[doEmvApp] thread exit()");
            } catch (Exception ex2) {
                ex2.printStackTrace();
                PosLog.debug("Vpos: receivePacket Exception");
            }
        }
    }
    
    /**
     * WAITING means a worker is blocked on user input; SET means input was given; CANCEL or any
     * value other than SET is handled as no input.
     */
    public enum EmvState {
        CANCEL,
        SET,
        WAITING;
    }
}
