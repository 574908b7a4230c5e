/*
 * Builds the card-reader trade request, sends it to a target device, and turns the reader's reply
 * into callbacks on a shared PosController. sendTradeRequest packs each field behind a one-byte
 * length, appends a MAC, sends the frame and blocks for the reply. It then hands the reply to
 * handleTradeResult, which follows resend, PIN-change and key-list branches until a card-poll
 * result arrives. handleTradeResult decodes that result itself or passes it to notifyCardResult.
 * Requests whose answer comes from the app, such as a CVM PIN or a key index, are posted to the
 * controller's uiHandler. The calling thread then sleeps in 100 ms steps until a static flag shows
 * the answer.
 */
package app.bluetooth;

import common.codec.ByteUtils;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds no state of its own beyond lastStatus. Everything else, including busy, one-shot and
 * follow-up flags, card results and error reporting, lives on the shared PosController passed to
 * the constructor.
 */
public class TransactionHandler {
    /**
     * Byte 1 of the last successful card-poll payload, stored by handleTradeResult.
     * notifyCardResult later passes it to ByteUtils.parseFields when it decodes the trailing posID
     * data.
     */
    public int lastStatus = 0;
    public PosController device;
    /**
     * Built on the same controller, so PIN-change replies and the static pinChanged/pinResponse
     * hand-off refer to the same device session.
     */
    public EmvPinManager cvmHandler;

    public TransactionHandler(PosController device) {
        this.device = device;
        cvmHandler = new EmvPinManager(device);
    }

    /**
     * Returns whatever handleTradeResult returns for the reply. That is false only when an ICC
     * card is detected or the controller is cancelled during a bad-swipe retry, and true for every
     * other outcome, errors included. Hex-typed string arguments (keyIndex, terminalTime,
     * orderNum, cardTrackNumber, cardDeviceType, tlvString) must hold an even number of hex
     * digits, because they are fed to ByteUtils.hexToBytes.
     */
    public boolean sendTradeRequest(BaseDevice targetDevice, String tradeInfo, int transactionType, String keyIndex,
                                    String terminalTime, String orderNum, String capkInfo, int cardActivateStatus,
                                    PosController.SwipeMode isWaitingCard, String cardDeviceType, String tlvString,
                                    String cardTrackNumber, String amountDescribe) {
        // Copy that is replaced with the current local time when the caller passes null or an
        // empty string, so the terminal-time field is always filled.
        String terminalTimeNoNull = terminalTime;
        byte[] keyIndex_ = new byte[0];
        byte[] tradeInfo_ = new byte[0];
        byte[] terminalTime_ = new byte[0];
        byte[] orderNum_ = new byte[0];
        byte[] capkInfo_ = new byte[0];
        byte[] status_ = new byte[0];
        byte[] extraInfo_ = new byte[0];
        byte[] posNo_ = new byte[0];
        byte[] serialNo_ = new byte[0];
        byte[] icccCardFlag_ = new byte[0];
        byte[] pan_ = new byte[0];

        int keyIndex_Len = 0;
        int tradeInfo_Len = 0;
        int terminalTime_Len = 0;
        int orderNum_Len = 0;
        int capkInfo_Len = 0;
        int status_Len = 0;
        int extraInfo_Len = 0;
        int posNo_len = 0;
        int serialNo_len = 0;
        int icccFlag_Len = 0;
        int pan_len = 0;
        int sha1Info_Len = 0;
        byte[] sha1Info_ = new byte[0];
        // Key index, order number, track number, POS number, serial number and PAN are parsed as
        // hex, so "0A1B" becomes two bytes. Trade info, CAPK info and the amount description are
        // taken as raw characters with getBytes.
        if (keyIndex != null && !"".equals(keyIndex)) {
            keyIndex_ = ByteUtils.hexToBytes(keyIndex.trim());
            keyIndex_Len = keyIndex_.length;
        }
        if (tradeInfo != null && !"".equals(tradeInfo)) {
            tradeInfo_ = tradeInfo.trim().getBytes();
            tradeInfo_Len = tradeInfo_.length;
        }
        if (terminalTime == null || "".equals(terminalTime)) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            terminalTimeNoNull = simpleDateFormat.format(date);
        }
        if (terminalTimeNoNull != null && !"".equals(terminalTimeNoNull)) {
            terminalTime_ = ByteUtils.hexToBytes(terminalTimeNoNull.trim());
            terminalTime_Len = terminalTime_.length;
        }
        if (orderNum != null && !"".equals(orderNum)) {
            orderNum_ = ByteUtils.hexToBytes(orderNum.trim());
            orderNum_Len = orderNum_.length;
        }
        if (capkInfo != null && !"".equals(capkInfo)) {
            capkInfo_ = capkInfo.trim().getBytes();
            capkInfo_Len = capkInfo_.length;
        }
        if (cardTrackNumber != null && !"".equals(cardTrackNumber)) {
            // The cardTrackNumber argument fills the field the code calls status_. It is written
            // later between the two TLV bytes and the extra-info field.
            status_ = ByteUtils.hexToBytes(cardTrackNumber.trim());
            status_Len = status_.length;
        }
        // extraInfo is null when a device is set and empty otherwise, so the branch below is
        // skipped either way and only a zero length byte is written for this field.
        String extraInfo = device != null ? null : "";
        if (extraInfo != null && !"".equals(extraInfo)) {
            extraInfo_ = ByteUtils.hexToBytes(extraInfo.trim());
            extraInfo_Len = extraInfo_.length;
        }
        String posNo = device != null ? device.posNo : "";
        if (posNo != null && !"".equals(posNo)) {
            posNo_ = ByteUtils.hexToBytes(posNo.trim());
            posNo_len = posNo_.length;
        }
        String serialNo = device != null ? device.serialNo : "";
        if (serialNo != null && !"".equals(serialNo)) {
            serialNo_ = ByteUtils.hexToBytes(serialNo.trim());
            serialNo_len = serialNo_.length;
        }
        // A controller in pin-free security mode sends the flag byte 00, and any other case sends
        // 01. The flag travels as its own length-prefixed one-byte field.
        boolean isPinFreeSecurity = device != null ? device.isPinFreeSecurity : false;
        String defaultCardDeviceFlag = "01";
        String icccCardFlag;
        if (!isPinFreeSecurity) {
            icccCardFlag = "01";
        } else {
            icccCardFlag = "00";
        }
        if (!"".equals(icccCardFlag)) {
            icccCardFlag_ = ByteUtils.hexToBytes(icccCardFlag.trim());
            icccFlag_Len = icccCardFlag_.length;
        }
        String pan = device.pan;
        if (pan != null && !"".equals(pan)) {
            pan_ = ByteUtils.hexToBytes(pan.trim());
            pan_len = pan_.length;
        }

        byte[] smsInfo_ = ByteUtils.hexToBytes("");
        int smsInfo_Len = smsInfo_.length;

        // every field is preceded by a one-byte length; the last 8 bytes hold the MAC
        int mDateLen = tradeInfo_Len + 1 + 1 + 1 + keyIndex_Len + 1 + 1 + terminalTime_Len + 1 + orderNum_Len
                + 1 + capkInfo_Len + 1 + 1 + 1 + 1 + 2 + 1 + status_Len + 8 + 1 + extraInfo_Len
                + 1 + posNo_len + 1 + serialNo_len + 1 + icccFlag_Len + 1 + pan_len + 1 + smsInfo_Len;

        // A non-empty amount description adds a length byte and its bytes to the frame. It also
        // switches the command code from 0x16 to 0x15 further down, so the two choices must stay
        // in step.
        if (amountDescribe != null && !"".equals(amountDescribe)) {
            sha1Info_ = amountDescribe.trim().getBytes();
            sha1Info_Len = sha1Info_.length;
            mDateLen = sha1Info_Len + 1 + mDateLen;
        }

        // The buffer is sized exactly from mDateLen. Any field written here but not counted there,
        // or the reverse, shifts the MAC position or overruns the array.
        byte[] sendData = new byte[mDateLen];

        int destPos = 0;
        // Lengths are cast to a single byte, so any field longer than 255 bytes would not survive
        // the length prefix.
        sendData[0] = (byte) tradeInfo_Len;
        System.arraycopy(tradeInfo_, 0, sendData, 1, tradeInfo_Len);
        destPos = destPos + 1 + tradeInfo_Len;
        // Maps the card-acceptance mode to the reader's mode code. Two pairs of enum values share
        // codes 4 and 6, and an unlisted or null mode falls back to 3, the same code as
        // SWIPE_TAP_INSERT_CARD.
        if (isWaitingCard == PosController.SwipeMode.ONLY_INSERT_CARD) {
            sendData[destPos] = 1;
        } else if (isWaitingCard == PosController.SwipeMode.ONLY_SWIPE_CARD) {
            sendData[destPos] = 2;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD) {
            sendData[destPos] = 3;
        } else if (isWaitingCard == PosController.SwipeMode.UNALLOWED_LOW_TRADE || isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE_NEW) {
            sendData[destPos] = 4;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_INSERT_CARD) {
            sendData[destPos] = 5;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_UNALLOWED_LOW_TRADE
                || isWaitingCard == PosController.SwipeMode.SWIPE_INSERT_CARD_UNALLOWED_LOW_TRADE) {
            sendData[destPos] = 6;
        } else if (isWaitingCard == PosController.SwipeMode.ONLY_TAP_CARD) {
            sendData[destPos] = 7;
        } else if (isWaitingCard == PosController.SwipeMode.ONLY_TAP_CARD_QF) {
            sendData[destPos] = 14;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP) {
            sendData[destPos] = 8;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP_UNALLOWED_LOW_TRADE) {
            sendData[destPos] = 9;
        } else if (isWaitingCard == PosController.SwipeMode.TAP_INSERT_CARD) {
            sendData[destPos] = 11;
        } else if (isWaitingCard == PosController.SwipeMode.TAP_INSERT_CARD_NOTUP) {
            sendData[destPos] = 10;
        } else if (isWaitingCard == PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_DOWN) {
            sendData[destPos] = 12;
        } else {
            sendData[destPos] = 3;
        }
        destPos++;
        sendData[destPos] = (byte) keyIndex_Len;
        destPos++;
        System.arraycopy(keyIndex_, 0, sendData, destPos, keyIndex_Len);
        destPos = destPos + keyIndex_Len;
        // One check-mode byte is written: 1 to check a card without PIN entry, 3 for debit/credit
        // detection, and 0 otherwise. It goes only when a controller is present, even though
        // mDateLen always reserves the byte.
        if (device != null) {
            if (device.checkMode == PosController.CardCheckMode.CHECK_CARD_NO_IPNUT_PIN) {
                sendData[destPos] = 1;
                destPos++;
            } else if (device.checkMode == PosController.CardCheckMode.IS_DEBIT_OR_CREDIT) {
                sendData[destPos] = 3;
                destPos++;
            } else {
                sendData[destPos] = 0;
                destPos++;
            }
        }
        sendData[destPos] = (byte) terminalTime_Len;
        destPos++;
        System.arraycopy(terminalTime_, 0, sendData, destPos, terminalTime_Len);
        destPos += terminalTime_Len;
        sendData[destPos] = (byte) orderNum_Len;
        destPos++;
        System.arraycopy(orderNum_, 0, sendData, destPos, orderNum_Len);
        destPos += orderNum_Len;
        sendData[destPos] = (byte) capkInfo_Len;
        destPos++;
        System.arraycopy(capkInfo_, 0, sendData, destPos, capkInfo_Len);
        destPos += capkInfo_Len;
        // The caller's activation status is sent as a bare byte with no length prefix, so values
        // outside 0–255 are truncated.
        sendData[destPos] = (byte) cardActivateStatus;
        destPos++;
        // oneShotFlag is consumed here: it is sent as 1 once and then cleared, so the next trade
        // sends 0 unless something sets the flag again.
        if (device != null) {
            if (device.oneShotFlag == true) {
                sendData[destPos] = (byte) 1;
                destPos++;
            } else {
                sendData[destPos] = (byte) 0;
                destPos++;
            }
            device.oneShotFlag = false;
        }

        // followUpFlag works the other way round. The current value is sent and then forced to
        // true, so after the first trade every later trade sends 1 until other code clears it.
        if (device != null) {
            if (device.followUpFlag == true) {
                sendData[destPos] = (byte) 1;
                destPos++;
            } else {
                sendData[destPos] = (byte) 0;
                destPos++;
            }
            device.followUpFlag = true;
        }
        // Only the first byte of the card device type is sent. "01" is used when the argument is
        // empty, and a longer hex string is cut to its first byte.
        String cardDeviceFlag = defaultCardDeviceFlag;
        if (cardDeviceType != null && !"".equals(cardDeviceType)) {
            cardDeviceFlag = cardDeviceType;
        }

        byte[] cardDeviceType_ = ByteUtils.hexToBytes(cardDeviceFlag);
        sendData[destPos] = cardDeviceType_[0];
        destPos++;

        // The TLV selector is always two bytes. An empty value becomes 0156, and a three-digit
        // value is left-padded, so 156 also becomes 01 56 on the wire.
        if (tlvString == null || "".equals(tlvString)) {
            tlvString = "0156";
        }
        if (tlvString.length() == 3) {
            tlvString = PosViewUtils.concat("0", tlvString);
        }
        sendData[destPos] = ByteUtils.hexToBytes(tlvString)[0];
        destPos++;
        sendData[destPos] = ByteUtils.hexToBytes(tlvString)[1];
        destPos++;
        // Length-prefixed trailer fields follow in a fixed order: track number, extra info, POS
        // number, serial number, ICC flag, PAN, SMS info and the optional amount description. The
        // reader parses by position, so this order must not change.
        sendData[destPos] = (byte) status_Len;
        destPos++;
        System.arraycopy(status_, 0, sendData, destPos, status_Len);
        destPos += status_Len;

        sendData[destPos] = (byte) extraInfo_Len;
        destPos++;
        System.arraycopy(extraInfo_, 0, sendData, destPos, extraInfo_.length);
        destPos += extraInfo_Len;

        sendData[destPos] = (byte) posNo_len;
        destPos++;
        System.arraycopy(posNo_, 0, sendData, destPos, posNo_.length);
        destPos += posNo_len;

        sendData[destPos] = (byte) serialNo_len;
        destPos++;
        System.arraycopy(serialNo_, 0, sendData, destPos, serialNo_.length);
        destPos += serialNo_len;

        sendData[destPos] = (byte) icccFlag_Len;
        destPos++;
        System.arraycopy(icccCardFlag_, 0, sendData, destPos, icccCardFlag_.length);
        destPos += icccFlag_Len;

        sendData[destPos] = (byte) pan_len;
        destPos++;
        System.arraycopy(pan_, 0, sendData, destPos, pan_.length);
        destPos += pan_len;

        sendData[destPos] = (byte) smsInfo_Len;
        destPos++;
        System.arraycopy(smsInfo_, 0, sendData, destPos, smsInfo_.length);
        destPos += smsInfo_Len;

        if (amountDescribe != null && !"".equals(amountDescribe) && sha1Info_Len > 0) {
            sendData[destPos] = (byte) sha1Info_Len;
            destPos++;
            System.arraycopy(sha1Info_, 0, sendData, destPos, sha1Info_.length);
            destPos += sha1Info_Len;
        }
        // The MAC covers everything except the final 8 bytes and is written at destPos. That
        // position must equal sendData.length - 8, which holds only if every field above was
        // counted in mDateLen.
        byte[] mac = ApduFrame.computeMac(sendData, sendData.length - 8);
        System.arraycopy(mac, 0, sendData, destPos, 8);

        ApduCommandFrame request;
        PosLog.info("amountDescribeLen " + sha1Info_Len);
        // The command code records whether the amount description is present. The P1 of 0x20 and
        // the transaction type are the same in both forms.
        if (amountDescribe == null || "".equals(amountDescribe) || sha1Info_Len <= 0) {
            request = new ApduCommandFrame(0x16, 0x20, transactionType, sendData);
        } else {
            request = new ApduCommandFrame(0x15, 0x20, transactionType, sendData);
        }
        targetDevice.sendCommand(request);

        // busy is raised only around the blocking wait. The reply is received with the same
        // transactionType value that went into the command frame.
        device.busy = true;
        device.sendAndWait();
        ApduResponse response = targetDevice.receiveCommandWaitResult2(transactionType);
        device.busy = false;

        return handleTradeResult(targetDevice, response);
    }

    /**
     * Returns true when the trade is finished, whether by success, error, MAC failure or a
     * reported swipe result. It returns false when an ICC card was inserted or the controller was
     * cancelled, leaving the caller to continue. Every device-failure path returns true after
     * device.checkResponse rejects a reply.
     */
    public boolean handleTradeResult(BaseDevice targetDevice, ApduResponse response) {
        PosLog.info("checkDoTradeResult2 = " + (response == null ? null : ByteUtils.bytesToHex(response.getSlice(0, response.getLength()))));
        if (device.checkResponse(response)) {
            // Command codes 0x42, 0x52 and 0x41 each trigger one resend of command 0x22 with a 30
            // timeout, checked in that order. The new reply's code is tested by the following
            // checks, so a 0x42 followed by a 0x41 reply causes two resends.
            if (response.getCommandCode() == (byte) 0x42) {
                response = device.resendCommand(targetDevice, (byte) 0x22, 30);
                if (!device.checkResponse(response)) {
                    return true;
                }
            }
            if (response.getCommandCode() == (byte) 0x52) {
                response = device.resendCommand(targetDevice, (byte) 0x22, 30);
                if (!device.checkResponse(response)) {
                    return true;
                }
            }
            if (response.getCommandCode() == (byte) 0x41) {
                response = device.resendCommand(targetDevice, (byte) 0x22, 30);
                if (!device.checkResponse(response)) {
                    return true;
                }
            }
            // Status 0x31 starts a PIN-change exchange. The payload begins with a two-byte length
            // read by bytesToInt, followed by that many bytes of RSA modulus.
            if (response.getStatus() == (byte) 0x31) {
                String rsaModulus = ByteUtils.bytesToHex(response.getSlice(2, ByteUtils.bytesToInt(response.getSlice(0, 2))));
                // The random hex string serves twice. It is prefixed to a fixed filler and
                // RSA-encrypted to the reader, and it is later the AES key that decrypts the
                // reader's answer, so it must not be regenerated between the two steps.
                String randN = ByteUtils.randomHex();
                String pinValue = PosViewUtils.concat(randN,
                        "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");

                // The public exponent is hex 10001, which is 65537. If encryption throws, the
                // stack trace is printed and encryptResult stays null, and it is still passed to
                // emvChangePin.
                RSAPublicKey publicKey = ByteUtils.buildPublicKey(rsaModulus, "10001");
                String encryptResult = null;

                try {
                    encryptResult = ByteUtils.rsaEncryptString(publicKey, pinValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PosLog.info("encryptResult " + encryptResult);

                response = cvmHandler.emvChangePin(targetDevice, encryptResult);
                if (!device.checkResponse(response)) {
                    return true;
                }
                // Only a 0x00 status from the PIN-change reply leads to decryption and the app
                // callback. Any other status falls through with that reply as the new response.
                if (response != null && response.getStatus() == (byte) 0x00) {

                    String resut = PosViewUtils.getConvertedValue(response, 0);
                    PosLog.info("resut  == " + resut);
                    try {
                        // If decryption throws, resut keeps the undecrypted hex from the reply and
                        // parsing continues on it.
                        resut = ByteUtils.aesDecrypt(randN, resut);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Hashtable<String, String> responseData = new Hashtable<>();
                    PosLog.error("randomDataLen start");
                    // The decrypted hex holds three length-prefixed fields: random data, AES key
                    // and PAN, each with a one-byte length counted in bytes, so it is doubled for
                    // hex characters. Example: a leading "04" gives randomDataLen 8. The data is
                    // then characters 2–9, the key length pair sits at 10–11, and the key starts
                    // at 12.
                    int randomDataLen = Integer.valueOf(resut.substring(0, 2), 16) * 2;

                    PosLog.error("randomDataLen " + randomDataLen);
                    String data = resut.substring(2, 2 + randomDataLen);

                    String aesDataKeyLen = resut.substring(2 + randomDataLen, 4 + randomDataLen);
                    String aesDataKey = resut.substring(4 + randomDataLen, 4 + randomDataLen + Integer.valueOf(aesDataKeyLen, 16) * 2);
                    String panLen = resut.substring(4 + randomDataLen + Integer.valueOf(aesDataKeyLen, 16) * 2, 4 + randomDataLen + Integer.valueOf(aesDataKeyLen, 16) * 2 + 2);
                    String pan = resut.substring(4 + randomDataLen + Integer.valueOf(aesDataKeyLen, 16) * 2 + 2, 4 + randomDataLen + Integer.valueOf(aesDataKeyLen, 16) * 2 + Integer.valueOf(panLen, 16) * 2 + 2);

                    PosLog.info("data =" + data);
                    responseData.put("RandomData", data);
                    responseData.put("AESKey", aesDataKey);
                    // The PAN is masked before it is placed in the table handed to the app. The
                    // random data and AES key are passed unmasked.
                    responseData.put("PAN", ByteUtils.mask(pan));

                    responseData.put("isOnlinePin", "true");
                    responseData.put("ResetTimes", "");
                    responseData.put("pinTryLimit", "0");
                    // The flag is reset before the task is posted, so a stale true from an earlier
                    // round cannot end the wait at once. The app side must set pinChanged and fill
                    // pinResponse for the loop below to return.
                    EmvPinManager.pinChanged = false;
                    device.notifyEvent("onRequestCvmApp");
                    device.uiHandler.post(new DeviceCheckTask(device, responseData));

                    PosLog.debug("doCvmPin =" + EmvPinManager.pinChanged);
                    // wait until the app has answered the CVM request
                    while (true) {
                        if (EmvPinManager.pinChanged || EmvPinManager.pinChanged) break;
                        PosLog.debug("doCvmPin =" + EmvPinManager.pinChanged);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    PosLog.warn("doCvmPin 2222=" + EmvPinManager.pinChanged);

                    // The reply that carries the rest of the trade is whatever the app side stored
                    // in EmvPinManager.pinResponse, not a reply read here.
                    response = EmvPinManager.pinResponse;
                }
            }

            // Statuses 0x33 and 0x34 ask the app to choose from a list of key or ID indexes. The
            // loop repeats as long as each new reply carries one of these statuses.
            while (response.getStatus() == (byte) 0x33 || response.getStatus() == (byte) 0x34) {
                byte keyId;
                int lenIndex;
                // A non-zero first byte means a key ID follows at byte 1 and the list length sits
                // at byte 2. Otherwise the key ID is 0 and the length sits at byte 1. Example: 01
                // 07 03 AA BB CC gives key ID 7 and the list AA, BB, CC.
                if (response.getByteAt(0) != 0) {
                    keyId = response.getByteAt(1);
                    lenIndex = 2;
                } else {
                    lenIndex = 1;
                    keyId = 0;
                }
                int start = lenIndex + 1;
                byte listLen = response.getByteAt(lenIndex);
                List<String> list = new ArrayList<>();
                PosLog.error("len = " + listLen);
                for (int d = start; d < listLen + start; d++) {
                    list.add(ByteUtils.bytesToHex(response.getSlice(d, 1)));
                }

                // keyExchangeInProgress is cleared before posting and then polled until true. The
                // app side must set it and store idResultResponse, or this thread sleeps
                // indefinitely.
                PosCommands.keyExchangeInProgress = false;
                PosCommands.debugMode = true;
                device.notifyEvent("onQposIdResult");
                device.uiHandler.post(new ListIndexNotifyTask(device, list, keyId));
                while (true) {
                    if (PosCommands.keyExchangeInProgress) break;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                response = PosCommands.idResultResponse;
            }

            // Status 0x00 carries the card-poll result. Byte 0 is the card interface: 1 for ICC,
            // 3/4/5 for contactless online/offline/declined, and anything else for magnetic
            // stripe. Byte 1 is a result code.
            if (response.getStatus() == (byte) 0x00) {
                PosController.IccStatus pollStatus = PosController.IccStatus.MCR;
                // An empty payload ends the trade. Command code 0x20 ends quietly, and any other
                // code reports DEVICE_ERROR to the app.
                if (response.getLength() == 0) {
                    if (response.getCommandCode() == (byte) 0x20) {
                        return true;
                    } else {
                        ByteUtils.parseFields(0, new byte[]{});
                        if (device != null) {
                            device.notifyEvent("onRequestTransactionResult");
                            PosViewUtils.postTransactionResult(device, PosController.TransactionResult.DEVICE_ERROR, device.uiHandler);
                        }
                        return true;
                    }
                }
                PosLog.warn("poll card result:" + PosViewUtils.getConvertedValue(response, 0));
                // An inserted chip card does not finish the trade here. swipeResult records result
                // code 4 as 1 and 5 as 2, the ICC callback fires, and false tells the caller to
                // carry on with the chip flow.
                if (response.getSlice(0, 1)[0] == 1) {
                    if (device != null) {
                        if (response.getSlice(1, 1)[0] == 4) {
                            device.swipeResult = 1;
                        } else if (response.getSlice(1, 1)[0] == 5) {
                            device.swipeResult = 2;
                        }
                        device.onCardResult(PosController.IccStatus.ICC, null);
                    }
                    return false;
                } else {
                    // pollStatus keeps the interface seen in the first reply. It is used later if
                    // a re-polled reply reports an interface other than 3, 4 or 5.
                    if (response.getSlice(0, 1)[0] == 3) {
                        pollStatus = PosController.IccStatus.NFC_ONLINE;
                    } else if (response.getSlice(0, 1)[0] == 4) {
                        pollStatus = PosController.IccStatus.NFC_OFFLINE;
                    } else if (response.getSlice(0, 1)[0] == 5) {
                        pollStatus = PosController.IccStatus.NFC_DECLINED;
                    }
                    // a bad swipe is reported and the card is polled again
                    while (response.getSlice(1, 1)[0] == 2 && response.getSlice(0, 1)[0] < 3) {
                        notifyCardResult(PosController.IccStatus.BAD_SWIPE, response);
                        // Each bad swipe is reported with the same parser used for full card data,
                        // and then the reader is polled again with command 0x22 and a 30 timeout.
                        // The loop ends when the result code is no longer 2, when the interface is
                        // contactless, on a failed reply (true) or on cancellation (false).
                        targetDevice.sendCommand(new ApduCommandFrame(0x22, 0, 0, 30));
                        response = targetDevice.receiveCommandWaitResult2(30);
                        if (!device.checkResponse(response)) {
                            return true;
                        }
                        if (device.cancelled) {
                            return false;
                        }
                    }
                    // The re-polled reply is examined again from scratch, because a retry after a
                    // bad swipe may bring a chip insertion or a contactless result instead of a
                    // stripe.
                    if (response.getStatus() == (byte) 0x00) {
                        if (response.getSlice(0, 1)[0] == 1) {
                            if (response.getSlice(1, 1)[0] == 4) {
                                device.swipeResult = 1;
                            } else if (response.getSlice(1, 1)[0] == 5) {
                                device.swipeResult = 2;
                            }
                            device.onCardResult(PosController.IccStatus.ICC, null);
                            return false;
                        } else {
                            PosController.IccStatus resultStatus;
                            if (response.getSlice(0, 1)[0] == 3) {
                                resultStatus = PosController.IccStatus.NFC_ONLINE;
                            } else if (response.getSlice(0, 1)[0] == 4) {
                                resultStatus = PosController.IccStatus.NFC_OFFLINE;
                            } else if (response.getSlice(0, 1)[0] == 5) {
                                resultStatus = PosController.IccStatus.NFC_DECLINED;
                            } else {
                                resultStatus = pollStatus;
                            }
                            byte flag = response.getSlice(1, 1)[0];
                            // Result code 3 is reported as IccStatus.NONE through notifyCardResult
                            // and ends the trade.
                            if (flag == 3) {
                                notifyCardResult(PosController.IccStatus.NONE, response);
                                return true;
                            }

                            // Stored before branching so that notifyCardResult, when it is called
                            // for the fall-through case, can pass this code to parseFields.
                            lastStatus = response.getSlice(1, 1)[0];
                            // Result codes 0x11, 0x17 and 0x01 use a layout whose last 8 bytes are
                            // a MAC over the rest of the payload. It is recomputed with the same
                            // ApduFrame.computeMac used for the request, and any mismatched byte
                            // stops the trade with MAC_ERROR.
                            if (response.getSlice(1, 1)[0] == (byte) 0x11 ||
                                    response.getSlice(1, 1)[0] == (byte) 0x17
                                    || response.getSlice(1, 1)[0] == (byte) 0x01) {
                                Hashtable<String, String> tlvStringHashTable = new Hashtable<>();
                                int tlvStringHashTable_index = 0;
                                int countLen = response.getLength();
                                byte[] mData = response.getSlice(0, response.getLength() - 8);
                                byte[] myMac = ApduFrame.computeMac(mData, mData.length);
                                byte[] currentMac = response.getSlice(response.getLength() - 8, 8);
                                PosLog.warn("my mac:" + ByteUtils.bytesToHex(currentMac));
                                for (int i = 0; i < myMac.length; i++) {
                                    if (currentMac[i] != myMac[i]) {
                                        device.onError(PosController.ErrorCode.MAC_ERROR);
                                        return true;
                                    }
                                }
                                // The track length byte at offset 2 is read unsigned through
                                // bytesToInt. The track block is taken from offset 2 and spans
                                // length + 1 bytes, so it includes its own length byte.
                                tlvStringHashTable_index = 2;
                                int list_tracklen = ByteUtils.bytesToInt(new byte[]{response.getByteAt(2)});
                                String track2Block = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index, list_tracklen + 1));
                                tlvStringHashTable_index = tlvStringHashTable_index + 1;
                                tlvStringHashTable_index = list_tracklen + tlvStringHashTable_index;
                                // Fixed-width fields follow the track: 12, 8, 10 and 8 bytes, then
                                // length-prefixed strings. Example: track length 16 puts the first
                                // block at 19–30, the next at 31–38, then 39–48 and 49–56, the
                                // format-ID length at 57 and its text from 58.
                                String pinBlock = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index, 12));
                                tlvStringHashTable_index = tlvStringHashTable_index + 12;
                                String tDate = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index, 8));
                                tlvStringHashTable_index = tlvStringHashTable_index + 8;
                                String mDate = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index, 10));
                                tlvStringHashTable_index = tlvStringHashTable_index + 10;
                                String smsInfo = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index, 8));
                                // The extra + 1 steps past the next length byte, which is then
                                // read from index - 1. The same read-behind pattern repeats for
                                // each string field below.
                                tlvStringHashTable_index = tlvStringHashTable_index + 8 + 1;
                                byte formatId_len = response.getSlice(tlvStringHashTable_index - 1, 1)[0];
                                String formatId_ = new String(response.getSlice(tlvStringHashTable_index, formatId_len));
                                tlvStringHashTable_index = tlvStringHashTable_index + formatId_len;
                                tlvStringHashTable_index = tlvStringHashTable_index + 1;
                                byte maskedPAN_len = response.getSlice(tlvStringHashTable_index - 1, 1)[0];
                                String maskedPAN_ = new String(response.getSlice(tlvStringHashTable_index, maskedPAN_len));
                                tlvStringHashTable_index = tlvStringHashTable_index + maskedPAN_len;
                                tlvStringHashTable_index = tlvStringHashTable_index + 1;
                                byte load_num_len = response.getSlice(tlvStringHashTable_index - 1, 1)[0];
                                String load_num = new String(response.getSlice(tlvStringHashTable_index, load_num_len));
                                tlvStringHashTable_index = tlvStringHashTable_index + load_num_len;
                                tlvStringHashTable_index = tlvStringHashTable_index + 1;
                                byte serviceCode_len = response.getSlice(tlvStringHashTable_index - 1, 1)[0];
                                String serviceCode_ = new String(response.getSlice(tlvStringHashTable_index, serviceCode_len));
                                tlvStringHashTable_index = tlvStringHashTable_index + serviceCode_len;
                                tlvStringHashTable_index = tlvStringHashTable_index + 1;
                                byte track1Len = response.getSlice(tlvStringHashTable_index - 1, 1)[0];
                                String track1 = new String(response.getSlice(tlvStringHashTable_index, track1Len));
                                tlvStringHashTable_index = tlvStringHashTable_index + track1Len;
                                PosLog.warn("countLen: " + countLen + ", index: " + tlvStringHashTable_index);
                                String icccFlag_ = "";
                                int flag_len = 0;
                                // The trailing flag block is read only when the index has not yet
                                // reached the 8 MAC bytes, so replies without it leave
                                // activateCode empty.
                                if (tlvStringHashTable_index < (countLen - 8)) {
                                    flag_len = response.getByteAt(tlvStringHashTable_index);
                                    icccFlag_ = ByteUtils.bytesToHex(response.getSlice(tlvStringHashTable_index + 1, flag_len));
                                }

                                // The map keys follow field position rather than the local names.
                                // The load_num field goes under expiryDate, the track1 field under
                                // cardholderName, and the 12-, 8-, 10- and 8-byte blocks under
                                // pinblock, psamId, posId and macblock.
                                tlvStringHashTable.put("formatID", formatId_);
                                tlvStringHashTable.put("maskedPAN", maskedPAN_);
                                tlvStringHashTable.put("expiryDate", load_num);
                                tlvStringHashTable.put("cardholderName", track1);
                                tlvStringHashTable.put("serviceCode", serviceCode_);
                                tlvStringHashTable.put("trackblock", track2Block);
                                tlvStringHashTable.put("psamId", tDate);
                                tlvStringHashTable.put("posId", mDate);
                                tlvStringHashTable.put("pinblock", pinBlock);
                                tlvStringHashTable.put("macblock", smsInfo);
                                tlvStringHashTable.put("activateCode", icccFlag_);
                                device.onCardResult(resultStatus, tlvStringHashTable);
                                return true;
                            } else if (response.getSlice(1, 1)[0] == (byte) 0x20) {
                                PosLog.warn("doCheckCardResult_hh");
                                Hashtable<String, String> list_ = new Hashtable<String, String>();
                                int list_listSize = 0;
                                int countLen = response.getLength();
                                list_listSize = 2;
                                int list_tracklen = ByteUtils.bytesToInt(new byte[]{response.getByteAt(list_listSize)});
                                // Example: a length of 20 gives a 16-byte track block at offsets
                                // 3–18 and a KSN at 19–22, so the 10-byte block after it starts at
                                // 23.
                                String track2Block = ByteUtils.bytesToHex(response.getSlice(list_listSize + 1, list_tracklen - 1 - 3));
                                list_listSize = list_tracklen + list_listSize + 1;
                                String trackksn = ByteUtils.bytesToHex(response.getSlice(list_listSize - 4, 4));
                                String posId = ByteUtils.bytesToHex(response.getSlice(list_listSize, 10));
                                list_listSize = list_listSize + 10;
                                String tDate = ByteUtils.bytesToHex(response.getSlice(list_listSize, 8));
                                list_listSize = list_listSize + 8;
                                String mDate = ByteUtils.bytesToHex(response.getSlice(list_listSize, 8));
                                list_listSize = list_listSize + 8;
                                // Unlike the MAC layout, the block stored as pinblock here has its
                                // own length byte, and the two fixed 8-byte blocks go to psamId
                                // and macblock.
                                String smsInfo = "";
                                byte[] smsInfo_Length = new byte[1];
                                smsInfo_Length[0] = response.getByteAt(list_listSize);
                                int smsInfo_int = ByteUtils.bytesToInt(smsInfo_Length);
                                list_listSize = list_listSize + 1;
                                smsInfo = ByteUtils.bytesToHex(response.getSlice(list_listSize, smsInfo_int));
                                list_listSize = list_listSize + smsInfo_int;
                                byte formatId_len = response.getSlice(list_listSize, 1)[0];
                                list_listSize = list_listSize + 1;
                                String formatId_ = new String(response.getSlice(list_listSize, formatId_len));
                                list_listSize = list_listSize + formatId_len;
                                byte maskedPAN_len = response.getSlice(list_listSize, 1)[0];
                                list_listSize = list_listSize + 1;
                                String maskedPAN_ = new String(response.getSlice(list_listSize, maskedPAN_len));
                                list_listSize = list_listSize + maskedPAN_len;
                                byte load_num_len = response.getSlice(list_listSize, 1)[0];
                                list_listSize = list_listSize + 1;
                                String load_num = new String(response.getSlice(list_listSize, load_num_len));
                                list_listSize = list_listSize + load_num_len;
                                byte serviceCode_len = response.getSlice(list_listSize, 1)[0];
                                list_listSize = list_listSize + 1;
                                String serviceCode_ = new String(response.getSlice(list_listSize, serviceCode_len));
                                list_listSize = list_listSize + serviceCode_len;
                                byte track1Len = response.getSlice(list_listSize, 1)[0];
                                list_listSize = list_listSize + 1;
                                String track1 = new String(response.getSlice(list_listSize, track1Len));
                                list_listSize = list_listSize + track1Len;
                                String track1Length = "";
                                String track2Length = "";
                                String track3Length = "";
                                // Three single bytes with the track lengths are optional and read
                                // only when data remains. They are signed reads, so values above
                                // 127 turn into negative text.
                                if (list_listSize < countLen) {
                                    int loop = response.getByteAt(list_listSize);
                                    list_listSize = list_listSize + 1;
                                    int oneByte = response.getByteAt(list_listSize);
                                    list_listSize = list_listSize + 1;

                                    int twoByte = response.getByteAt(list_listSize);
                                    list_listSize = list_listSize + 1;

                                    track1Length = "" + loop;
                                    track2Length = "" + oneByte;
                                    track3Length = "" + twoByte;
                                }
                                list_.put("formatID", formatId_);
                                list_.put("maskedPAN", maskedPAN_);
                                list_.put("expiryDate", load_num);
                                list_.put("cardholderName", track1);
                                list_.put("serviceCode", serviceCode_);
                                list_.put("trackblock", track2Block);
                                list_.put("psamId", tDate);
                                list_.put("posId", posId);
                                list_.put("pinblock", smsInfo);
                                list_.put("macblock", mDate);
                                list_.put("track1Length", track1Length);
                                list_.put("track2Length", track2Length);
                                list_.put("track3Length", track3Length);
                                list_.put("trackRandomNumber", trackksn);
                                device.onCardResult(resultStatus, list_);
                            } else {
                                // Any other result code is decoded by notifyCardResult's general
                                // track layout.
                                notifyCardResult(resultStatus, response);
                            }
                            return true;
                        }
                    } else {
                        // A non-zero status after the bad-swipe loop is reported to the app as
                        // TIMEOUT, whatever the status byte was.
                        PosLog.warn("uc.result() error = " + ByteUtils.bytesToHex(new byte[]{response.getStatus()}));
                        if (device != null) {
                            device.onError(PosController.ErrorCode.TIMEOUT);
                        }
                        return true;
                    }
                }
            } else {
                // Any status other than 0x00, 0x31, 0x33 or 0x34 at this point is also reported as
                // TIMEOUT.
                PosLog.warn("uc.result() error = " + ByteUtils.bytesToHex(new byte[]{response.getStatus()}));
                if (device != null) {
                    device.onError(PosController.ErrorCode.TIMEOUT);
                }
                return true;
            }
        }
        // Reached when the first reply fails device.checkResponse; the controller is expected to
        // have dealt with the failure.
        return true;
    }

    /**
     * Sends PIN digits to the reader and posts the returned PIN block and KSN to the app. pinKey
     * is sent as the hex of its characters, and typeIn is placed in front of the payload as a hex
     * string, so it must hold an even number of hex digits.
     */
    public void requestPinInput(BaseDevice targetDevice, String pinKey, String typeIn) {
        String pin = "";
        int pinLen = 0;
        if (pinKey != null && !"".equals(pinKey)) {
            pinLen = pinKey.length();
            byte[] pinByte = pinKey.getBytes();
            pin = ByteUtils.bytesToHex(pinByte);
        }
        // The random filler is as many bytes as the PIN has characters. Example: PIN "1234"
        // becomes 31323334, preceded by 8 random hex digits, and the payload is typeIn followed by
        // those 16 digits and 00.
        byte[] rand2Byte = ByteUtils.randomBytes(pinLen);
        String rand2 = ByteUtils.bytesToHex(rand2Byte);
        String pan = typeIn;
        String date = pan + rand2 + pin + "00";
        byte[] byteResult = ByteUtils.hexToBytes(date);
        // The reply is awaited with a 60 timeout. While the reply carries command code 0x41,
        // command 0x22 is resent, and the loop stops only on another code or a failed check.
        PosViewUtils.enqueueRequest(0x10, 0x70, 0x3C, byteResult, targetDevice);
        ApduResponse response = targetDevice.receiveCommandWaitResult2(60);

        if (!device.checkResponse(response)) return;
        while (response.getCommandCode() == (byte) 0x41) {
            response = device.resendCommand(targetDevice, (byte) 0x22, 30);
            if (!device.checkResponse(response)) return;
        }

        Hashtable<String, String> list = new Hashtable<>();
        // The reply holds a flag byte at 0, a KSN length at 1 and the KSN from 2, then a PIN-block
        // length and the block. Example: KSN length 10 puts the KSN at 2–11, the block length at
        // 12 and the block from 13.
        byte ksnFlag = response.getByteAt(0);
        byte ksn_len = response.getByteAt(1);
        String ksn = ByteUtils.bytesToHex(response.getSlice(2, ksn_len));
        byte pinBlock_len = response.getByteAt(2 + ksn_len);
        String pinBlockValue = ByteUtils.bytesToHex(response.getSlice(2 + ksn_len + 1, pinBlock_len));
        list.put("pinKsn", ksn);
        list.put("pinBlock", pinBlockValue);
        device.notifyEvent("onReturnGetPinInputResult");
        // The result goes out through the uiHandler after the onReturnGetPinInputResult event, and
        // the method returns without waiting for it.
        device.uiHandler.post(new PinResultTask(device, list));
    }

    /**
     * Decodes the general card-result layout, which carries three tracks and then a chain of
     * length-prefixed fields, and passes the table to device.onCardResult. It is also used for
     * bad-swipe and no-card reports, so the same positions are read in those cases. Fields after
     * the PIN KSN are optional and read only while the index is below the payload length, and
     * missing ones stay empty.
     */
    public final void notifyCardResult(PosController.IccStatus status, ApduResponse response) {
        PosLog.info("doCheckCardResult=====" + status);

        Hashtable<String, String> list = new Hashtable<>();
        int listIndex = 0;
        int countLen = response.getLength();

        listIndex = 2;
        int track1Len;
        // Only the track-1 length is converted to unsigned. Example: a byte of 0x90 gives 144
        // rather than -112, while the later track and field lengths are read as signed bytes.
        if (response.getByteAt(2) < 0) {
            track1Len = response.getByteAt(2) & 0xFF;
        } else {
            track1Len = response.getByteAt(2);
        }
        String track1Block = ByteUtils.bytesToHex(response.getSlice(listIndex + 1, track1Len));
        listIndex = track1Len + listIndex + 1;
        int track2Len = response.getByteAt(listIndex);
        listIndex = listIndex + 1;
        String track2Block = ByteUtils.bytesToHex(response.getSlice(listIndex, track2Len));
        listIndex = track2Len + listIndex;
        int track3Len = response.getByteAt(listIndex);
        listIndex = listIndex + 1;
        String track3Block = ByteUtils.bytesToHex(response.getSlice(listIndex, track3Len));
        listIndex = track3Len + listIndex;
        // Each field here has a one-byte length with the data after it, decoded as text or hex.
        // The index moves by 1 + length each time, so one wrong length shifts every later field.
        byte formatId_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String formatId_ = new String(response.getSlice(listIndex, formatId_len));
        listIndex = listIndex + formatId_len;
        byte maskedPAN_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String maskedPAN_ = new String(response.getSlice(listIndex, maskedPAN_len));
        listIndex = listIndex + maskedPAN_len;
        byte load_num_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String load_num = new String(response.getSlice(listIndex, load_num_len));
        listIndex = listIndex + load_num_len;
        byte serviceCode_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String serviceCode_ = new String(response.getSlice(listIndex, serviceCode_len));
        listIndex = listIndex + serviceCode_len;
        byte sName_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String sName_ = new String(response.getSlice(listIndex, sName_len));
        listIndex = listIndex + sName_len;
        byte pinBlock_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String pinBlock = ByteUtils.bytesToHex(response.getSlice(listIndex, pinBlock_len));
        listIndex = listIndex + pinBlock_len;
        byte trackKsn_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String trackKsn = ByteUtils.bytesToHex(response.getSlice(listIndex, trackKsn_len));
        listIndex = listIndex + trackKsn_len;
        byte pinKsn_len = response.getSlice(listIndex, 1)[0];
        listIndex = listIndex + 1;
        String pinKsn = ByteUtils.bytesToHex(response.getSlice(listIndex, pinKsn_len));
        listIndex = listIndex + pinKsn_len;
        String trackRandomNumber = "";
        String pinRandomNumber = "";
        String psamNo = "";
        String track1Length = "";
        String track2Length = "";
        String track3Length = "";
        String encPan = "";
        String newPin = "";

        // Each optional block is guarded separately, so a reply can stop after any of them. Those
        // that are present must still come in this order: track random number, PIN random number,
        // PSAM number, three track lengths and encrypted PAN.
        if (listIndex < countLen) {
            int trackRandom_len = response.getSlice(listIndex, 1)[0];
            listIndex = listIndex + 1;
            trackRandomNumber = ByteUtils.bytesToHex(response.getSlice(listIndex, trackRandom_len));
            listIndex = listIndex + trackRandom_len;
        }
        if (listIndex < countLen) {
            int pinRandom_len = response.getSlice(listIndex, 1)[0];
            listIndex = listIndex + 1;
            pinRandomNumber = ByteUtils.bytesToHex(response.getSlice(listIndex, pinRandom_len));
            listIndex = listIndex + pinRandom_len;
        }
        if (listIndex < countLen) {
            int psamNo_len = response.getSlice(listIndex, 1)[0];
            listIndex = listIndex + 1;
            psamNo = new String(response.getSlice(listIndex, psamNo_len));
            listIndex = listIndex + psamNo_len;
        }
        if (listIndex < countLen) {
            int len_b1 = ByteUtils.bytesToInt(new byte[]{response.getByteAt(listIndex)});
            listIndex = listIndex + 1;
            int len_b2 = ByteUtils.bytesToInt(new byte[]{response.getByteAt(listIndex)});
            listIndex = listIndex + 1;
            int len_b3 = ByteUtils.bytesToInt(new byte[]{response.getByteAt(listIndex)});
            listIndex = listIndex + 1;
            track1Length = "" + len_b1;
            track2Length = "" + len_b2;
            track3Length = "" + len_b3;
        }
        if (listIndex < countLen) {
            int encPan_len = response.getSlice(listIndex, 1)[0];
            listIndex = listIndex + 1;
            encPan = ByteUtils.bytesToHex(response.getSlice(listIndex, encPan_len));
            listIndex = listIndex + encPan_len;
        }

        byte dataLen;

        PosLog.info("test==" + ByteUtils.bytesToHex(response.getSlice(listIndex, 1))
                + " index:" + listIndex);
        // optional block introduced by the tag byte C9
        if (listIndex < countLen) {
            if (ByteUtils.bytesToHex(response.getSlice(listIndex, 1)).equals("C9")) {
                listIndex = listIndex + 1;
                // After tag C9, a positive length takes that many bytes as newPin. A zero or
                // negative length skips only the length byte. Example: C9 05 followed by five
                // bytes moves the index 7 places.
                dataLen = response.getByteAt(listIndex);
                if (dataLen > 0) {
                    newPin = ByteUtils.bytesToHex(response.getSlice(listIndex + 1, dataLen));
                    listIndex = listIndex + 1 + dataLen;
                } else {
                    listIndex = listIndex + 1;
                }
            }
        }

        String hashPan = "";
        // The hash-PAN block is optional. Anything after it goes to ByteUtils.parseFields with
        // lastStatus, and only its posID entry is kept.
        if (listIndex < countLen) {
            int hashPan_len = response.getSlice(listIndex, 1)[0];
            listIndex = listIndex + 1;
            hashPan = ByteUtils.bytesToHex(response.getSlice(listIndex, hashPan_len));
            listIndex = listIndex + hashPan_len;
            PosLog.info("hashPan==" + hashPan);
            if (listIndex < countLen) {
                byte[] views = response.getSlice(listIndex, (countLen - listIndex));
                list.put("posID", ByteUtils.parseFields(lastStatus, views).get("posID"));
            }
        }
        // encTracks joins tracks 2 and 3 only. Track 1 is reported separately as encTrack1.
        String trackEncData = track2Block + track3Block;

        list.put("formatID", formatId_);
        list.put("maskedPAN", maskedPAN_);
        list.put("expiryDate", load_num);
        list.put("cardholderName", sName_);
        list.put("newPin", newPin);
        list.put("serviceCode", serviceCode_);
        list.put("track1Length", track1Length);
        list.put("track2Length", track2Length);
        list.put("track3Length", track3Length);
        list.put("encTracks", trackEncData.trim());
        list.put("encTrack1", track1Block);
        list.put("encTrack2", track2Block);
        list.put("encTrack3", track3Block);
        // partialTrack is always sent empty, so the app sees the same key set in every card
        // result.
        list.put("partialTrack", "");
        list.put("pinBlock", pinBlock);
        list.put("pinKsn", pinKsn);
        list.put("trackksn", trackKsn);
        list.put("trackRandomNumber", trackRandomNumber);
        list.put("pinRandomNumber", pinRandomNumber);
        list.put("psamNo", psamNo);
        list.put("encPAN", encPan);
        list.put("hashPan", hashPan);

        // The table is delivered only when a controller is present, and the status passed in is
        // forwarded unchanged.
        if (device != null) {
            device.onCardResult(status, list);
        }
    }
}
