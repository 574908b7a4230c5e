/*
 * Builds EMV PIN command frames, sends them through a BaseDevice and handles the replies.
 * emvChangePin returns its reply to the caller. setPin keeps its reply in the static pinResponse
 * and, from the reply status, either reports the PIN try limit to the terminal or sets the static
 * pinChanged flag. setPin also reads and then overwrites the shared ReaderState.state.
 */
package app.bluetooth;

import app.helpers.ViewUtils;

import android.text.TextUtils;

import java.util.Hashtable;

import common.codec.ByteUtils;

public class EmvPinManager {
    public PosController terminal;
    public static volatile boolean pinChanged;
    public static volatile ApduResponse pinResponse;


    /**
     * setPin stores the latest try limit here under the key "pinTryLimit" and passes the whole
     * table to the terminal.
     */
    public Hashtable<String, String> pinTryLimits = new Hashtable<String, String>();

    public EmvPinManager(PosController terminal) {
        this.terminal = terminal;

    }

    public ApduResponse emvChangePin(BaseDevice bt, String pinStr) {
        PosLog.info("EMVChangePin begin =  ");
        int arrLen = ByteUtils.hexToBytes(pinStr).length;
        // Frame layout is two length bytes, then the PIN bytes, then one trailing byte; for
        // example, hex "1234" gives two PIN bytes and a frame of 5.
        byte[] arr = new byte[arrLen + 2 + 1];
        byte[] arrPin = ByteUtils.hexToBytes(pinStr.trim());
        byte[] arrLenByte = ByteUtils.intToBytes(arrLen);
        PosLog.info(ViewUtils.newBuilderWith("arrLen = ").append(arrLenByte.length).toString());
        // When the second byte is zero, the two bytes are swapped so that index 0 is 0; for
        // example, [2,0] becomes [0,2].
        if (arrLenByte[1] == 0) {
            arrLenByte[1] = arrLenByte[0];
            arrLenByte[0] = 0;
        }

        System.arraycopy(arrLenByte, 0, arr, 0, 2);
        System.arraycopy(arrPin, 0, arr, 2, arrLen);
        arr[arrLen + 2] = 2;
        PosLog.info(ViewUtils.newBuilderWith("EMVChangePin len = ").append(arr.length).toString());
        bt.sendCommand(new ApduCommandFrame(22, 241, 60, arr));
        ApduResponse apdu = bt.receiveCommandWaitResult2(60);
        return apdu;
    }

    public void setPin(BaseDevice device, String pinStr, boolean blankPassowrdSet) {
        // Cleared first so a reply from an earlier call is not read as this one.
        pinResponse = null;
        byte[] serachCardTlvData = new byte[512];
        String pinMode = "00";
        // Mode "01" is used only when the state is SET. Every other state, including CANCEL, gives
        // "00". The state is read before it is set to WAITING below.
        if (ReaderState.state != EmvHandler.EmvState.CANCEL) {
            if (ReaderState.state == EmvHandler.EmvState.SET) {
                pinMode = "01";
            }
        }
        PosLog.error("pinmode = " + pinMode);
        ReaderState.state = EmvHandler.EmvState.WAITING;
        serachCardTlvData[0] = ByteUtils.hexToBytes(pinMode)[0];

        // An empty or null PIN sends four bytes: the mode, then 0, 1, 0.
        if (TextUtils.isEmpty(pinStr)) {
            serachCardTlvData[1] = 0;
            serachCardTlvData[2] = 1;
            serachCardTlvData[3] = 0;
            byte[] apdu2 = new byte[4];
            System.arraycopy(serachCardTlvData, 0, apdu2, 0, apdu2.length);
            device.sendCommand(new ApduCommandFrame(0x16, 0x34, 60,apdu2 ));
            pinResponse = device.receiveCommandWaitResult2(60);
        } else {
            byte[] pinStrByte = pinStr.getBytes();
            // The PIN length is stored in a single byte. The frame is mode, length, PIN bytes, 1,
            // then a flag from blankPassowrdSet; for "1234" it is 8 bytes long.
            serachCardTlvData[1] = (byte) pinStrByte.length;
            System.arraycopy(pinStrByte, 0, serachCardTlvData, 2, pinStrByte.length);
            int pinLenPlusDataLen = pinStrByte.length + 2;
            int realIndex;

            serachCardTlvData[pinLenPlusDataLen] = (byte) 1;
            pinLenPlusDataLen++;

            if (blankPassowrdSet) {
                realIndex = pinLenPlusDataLen + 1;
                serachCardTlvData[pinLenPlusDataLen] = 1;
                pinLenPlusDataLen = realIndex;
            } else {
                realIndex = pinLenPlusDataLen + 1;
                serachCardTlvData[pinLenPlusDataLen] = 0;
                pinLenPlusDataLen = realIndex;
            }
            byte[] apdu2 = new byte[pinLenPlusDataLen];
            System.arraycopy(serachCardTlvData, 0, apdu2, 0, apdu2.length);
            device.sendCommand(new ApduCommandFrame(0x16, 0x34, 60,apdu2 ));
            pinResponse = device.receiveCommandWaitResult2(60);
        }
        if (!terminal.checkResponse(pinResponse)) {
            PosLog.debug(">>>>>>>>>set emv pin failed");
        } else {
            // On status 0x32, the last reply byte is taken as the try limit.
            if (pinResponse.getStatus() == 0x32) {
                String pinTryLimit = "" + ByteUtils.bytesToInt(pinResponse.getSlice(pinResponse.getLength() - 1,1));
                pinTryLimits.put("pinTryLimit", pinTryLimit);
                PosLog.error("pinTryLimit " + pinTryLimit);
                terminal.notifyPinTryLimit(pinTryLimits);
            } else {
                pinChanged = true;
                PosLog.debug(ViewUtils.newBuilderWith("setChangePin_").append(pinChanged).toString());
                PosLog.debug("---------" + ByteUtils.toHexString(pinResponse.getSlice(0,pinResponse.getLength())));
            }
        }
    }



}
