/*
 * Drives request and response exchanges with a card device: each public method builds an
 * ApduCommandFrame, sends it, waits for an ApduResponse, filters it through session.checkResponse
 * and reports a status-dependent result through the PosController, either by a notify method or by
 * posting a task on its handler. sendCommand turns a CommandType and RID into the command payload
 * for both updateEmv (mode 0) and updateEmvRid (mode 1). The fields accumulated and emvData are
 * shared by those two methods and overwritten on each AttainList or getEmv call.
 */
package app.bluetooth;

import app.bluetooth.PosController.CommandType;
import common.codec.ByteUtils;

/**
 * Sends EMV, AES and RSA commands to the device and reports the results
 * through the controller.
 */
public class EmvCommandHandler {

    public PosController session;

    public EmvCommandHandler(PosController session) {
        this.session = session;
    }

    /**
     * Status 0 reports success, 2 and 3 report failure with a message, and any other status
     * reports nothing at all.
     */
    public void handleAesResult(BaseDevice device, String data, int timeout) {
        ApduCommandFrame req = new ApduCommandFrame(0x10, 244,
                timeout,
                ByteUtils.hexToBytes(data));
        device.sendCommand(req);

        ApduResponse response = device.receiveCommandWaitResult2(timeout);
        // A response that checkResponse rejects ends the call without any AES result being
        // reported.
        if (!session.checkResponse(response)) return;

        if (response.getStatus() == 0) {
            session.notifyAesResult(true, null);
        } else if (response.getStatus() == 2) {
            session.notifyAesResult(false, "The AES Ciphertext length is wrong,should be 32 bytes");
        } else if (response.getStatus() == 3) {
            session.notifyAesResult(false, "The CRC is wrong");
        }
    }

    /**
     * Uses the same 0x10/244 frame as handleAesResult, but the result goes out as a posted
     * UpdateNotifyTask rather than a direct notify call.
     */
    public void handleAesKeyResult(BaseDevice device, String data, int timeout) {
        ApduCommandFrame req = new ApduCommandFrame(0x10, 244,
                timeout,
                ByteUtils.hexToBytes(data));
        device.sendCommand(req);

        ApduResponse response = device.receiveCommandWaitResult2(timeout);
        if (!session.checkResponse(response)) return;

        // Key bytes follow the first byte of the response
        int len = response.getLength() - 1;
        byte[] slice2 = response.getSlice(1, len);
        // The key hex is built for every accepted response but is only passed on when the status
        // is 0; other statuses post a null key.
        String key = ByteUtils.bytesToHex(slice2);

        if (response.getStatus() == 0) {
            session.logCallback("onReturnAESTransmissonKeyResult");
            session.handler.post(new UpdateNotifyTask(session, true, key));
        } else {
            session.logCallback("onReturnAESTransmissonKeyResult");
            session.handler.post(new UpdateNotifyTask(session, false, null));
        }
    }

    /**
     * Holds the AttainList payload after marker removal and count adjustment; emvData holds the
     * last getEmv payload.
     */
    public String accumulated;
    public String emvData = "";

    /**
     * The payload is a one-byte code, with the RID appended for SetSigle, addList, delList and
     * getEmv, e.g. addList with RID "A000000003" gives "03A000000003".
     */
    public ApduResponse sendCommand(BaseDevice device, CommandType type, String rid, int mode) {
        String commandStr = "";
        switch (type) {
            case Clear:       commandStr = "01"; break;
            case SetSigle:    commandStr = PosViewUtils.concat("02", rid); break;
            case addList:     commandStr = PosViewUtils.concat("03", rid); break;
            case AttainList:  commandStr = "04"; break;
            case delList:     commandStr = PosViewUtils.concat("05", rid); break;
            case getEmv:      commandStr = PosViewUtils.concat("06", rid); break;
        }

        ApduCommandFrame apdu = null;
        // Mode 0 selects instruction 0xA0 and mode 1 selects 0xA1, both with a fixed timeout of
        // 10, matching the wait below.
        if (mode == 0) {
            apdu = new ApduCommandFrame(0x17, 0xA0,
                    10, ByteUtils.hexToBytes(commandStr));
        } else if (mode == 1) {
            apdu = new ApduCommandFrame(0x17, 0xA1,
                    10, ByteUtils.hexToBytes(commandStr));
        }
        device.sendCommand(apdu);

        return device.receiveCommandWaitResult2(10);
    }

    public void updateEmv(BaseDevice device, CommandType type, String rid) {
        ApduResponse response = sendCommand(device, type, rid, 0);

        CommandType attainCommand = CommandType.AttainList;
        if (type == attainCommand) {
            accumulated = PosViewUtils.getConvertedValue(response, 0);
            // The first two hex characters (one byte) are treated as an entry count that is
            // lowered for each marker removed.
            String first = accumulated.substring(0, 2);

            // Each pass that still finds the marker removes its first occurrence and decrements
            // the count, re-formatted as two uppercase hex digits: a count "05" with two markers
            // becomes "04" and then "03".
            for (int i = 0; i < accumulated.length(); i++) {
                if (accumulated.contains("1000000000000000000000000000000000")) {
                    int size = Integer.parseInt(first, 16) - 1;
                    accumulated = accumulated.replaceFirst("1000000000000000000000000000000000", "");
                    if (size < 16) {
                        first = "0" + Integer.toHexString(size).toUpperCase();
                    } else {
                        first = Integer.toHexString(size).toUpperCase();
                    }
                }
            }
            // Swaps the original leading count for the decremented one.
            accumulated = first + accumulated.substring(2);
        }
        if (type == CommandType.getEmv) {
            emvData = PosViewUtils.getConvertedValue(response, 0);
        }

        // The fields above are already updated at this point, even when the response is rejected
        // here.
        if (!session.checkResponse(response)) return;

        // On status 0, AttainList and getEmv deliver their payload through notifyEmvData and other
        // types post success; a nonzero status posts failure for every type.
        if (response.getStatus() == 0) {
            if (type == attainCommand) {
                session.notifyEmvData(accumulated);
            } else if (type == CommandType.getEmv) {
                session.notifyEmvData(emvData);
            } else {
                session.logCallback("onReturnUpdateEMVResult");
                session.handler.post(new EmvUpdateTask(session, true));
            }
        } else {
            session.logCallback("onReturnUpdateEMVResult");
            session.handler.post(new EmvUpdateTask(session, false));
        }
    }

    /**
     * Same flow as updateEmv, but with mode 1, an upper-cased RID and a SessionResultRunnable as
     * the posted result.
     */
    public void updateEmvRid(BaseDevice device, CommandType type, String rid) {
        CommandType attainCommand = CommandType.AttainList;
        // Because && binds tighter than ||, any non-null rid is upper-cased, while a null rid
        // passes through unchanged for Clear and AttainList, whose payloads carry no RID.
        String param = rid != null || type != CommandType.Clear && type != attainCommand
                ? rid.toUpperCase() : rid;

        ApduResponse response = sendCommand(device, type, param, 1);

        if (type == attainCommand) {
            accumulated = PosViewUtils.getConvertedValue(response, 0);
            String first = accumulated.substring(0, 2);

            for (int i = 0; i < accumulated.length(); i++) {
                if (accumulated.contains("1000000000000000000000000000000000")) {
                    int size = Integer.parseInt(first, 16) - 1;
                    accumulated = accumulated.replaceFirst("1000000000000000000000000000000000", "");
                    if (size < 16) {
                        first = "0" + Integer.toHexString(size).toUpperCase();
                    } else {
                        first = Integer.toHexString(size).toUpperCase();
                    }
                }
            }
            accumulated = first + accumulated.substring(2);
        }
        if (type == CommandType.getEmv) {
            emvData = PosViewUtils.getConvertedValue(response, 0);
            PosLog.debug("aidEmvData" + emvData);
        }

        if (!session.checkResponse(response)) return;

        if (response.getStatus() == 0) {
            if (type == attainCommand) {
                session.notifyEmvData(accumulated);
            } else if (type == CommandType.getEmv) {
                session.notifyEmvData(emvData);
            } else {
                session.logCallback("onReturnUpdateEMVRIDResult");
                session.handler.post(new SessionResultRunnable(session, true));
            }
        } else {
            session.logCallback("onReturnUpdateEMVRIDResult");
            session.handler.post(new SessionResultRunnable(session, false));
        }
    }

    /**
     * The timeout is sent as the payload, while the frame itself uses a fixed 20 and the reply
     * wait a fixed 30.
     */
    public void requestRsa(BaseDevice device, int timeout) {
        String hex = Integer.toHexString(timeout);
        // Left-pads the hex to four digits, two bytes, e.g. timeout 30 gives "1e", then "001e",
        // then bytes 0x00 0x1E; values above 0xFFFF keep their longer form.
        if (hex.length() == 1) {
            hex = PosViewUtils.concat("000", hex);
        } else if (hex.length() == 2) {
            hex = PosViewUtils.concat("00", hex);
        } else if (hex.length() == 3) {
            hex = PosViewUtils.concat("0", hex);
        }
        byte[] bytes = ByteUtils.hexToBytes(hex);

        ApduCommandFrame apdu = new ApduCommandFrame(0x21, 0xA0,
                20, bytes);
        device.sendCommand(apdu);

        ApduResponse response = device.receiveCommandWaitResult2(30);
        if (!session.checkResponse(response)) return;

        String rsa = PosViewUtils.getConvertedValue(response, 0);
        PosLog.info("rea===" + rsa);

        // Status 0 posts the RSA hex string; any other accepted status posts null.
        if (response.getStatus() == 0) {
            session.logCallback("onReturnRSAResult");
            session.handler.post(new NamedCallbackTask(session, rsa));
        } else {
            session.logCallback("onReturnRSAResult");
            session.handler.post(new NamedCallbackTask(session, null));
        }
    }
}
