/*
 * Reads and writes a device parameter segment in three steps, each sent through
 * PosViewUtils.enqueueRequest and answered by receiveCommandWaitResult2. requestSegment announces
 * the access mode, segment and length (code 144) and stores the size from the reply. Chunked
 * transfers follow, reads with 161 and writes with 160, each carrying a four-byte offset and a
 * two-byte length. sendSegmentSelect then sends the mode and segment again (145). Any unsuccessful
 * reply ends the sequence with false. A completed read passes the collected bytes to
 * transport.notifyResult.
 */
package app.bluetooth;

import app.helpers.ViewUtils;

import common.codec.ByteUtils;

public class CustomParamAccessor {

    /**
     * Size from the last requestSegment reply; for the two EMV segments, readParam reads this many
     * bytes instead of the caller's length.
     */
    public int dataLength = 0;
    /**
     * Hex text of the bytes read so far; readParam clears it and appends each chunk's payload.
     */
    public String readBuffer = "";
    public PosController transport;

    public CustomParamAccessor(PosController communicator) {
        this.transport = communicator;
    }

    public enum AccessMode {
        READ, WRITE
    }

    public enum ParamSegment {
        CUSTOM_PARAM_SEG_CUSTOM1, CUSTOM_PARAM_SEG_CUSTOM2, CUSTOM_PARAM_SEG_EMV_APP, CUSTOM_PARAM_SEG_EMV_CAPK,
    }

    public boolean readParam(BaseDevice device, ParamSegment paramSegment, int startIndex, int length) {
        dataLength = 0;
        boolean b = requestSegment(device, AccessMode.READ, paramSegment, length);
        if (!b) {
            return b;
        }
        int readLength = length;
        // For EMV segments the caller's length only goes into the announce request; the amount
        // actually read is the size the device reported.
        if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_CAPK || paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_APP) {
            readLength = dataLength;
        }
        PosLog.debug("start read custom param");
        int index = startIndex;
        int len = readLength;
        PosLog.debug("offset: " + index + ", size: " + len);
        readBuffer = "";
        boolean success = true;
        // Reads at most 128 bytes per request: 300 bytes from offset 0 go as 128, 128 and 44 at
        // offsets 0, 128 and 256.
        while (len > 0) {
            // The request is hex text built from the offset's four bytes, highest first, followed
            // by the chunk length as two bytes.
            String builder = PosViewUtils.appendConverted(index >> 16 & 255, ViewUtils.newBuilderWith(ByteUtils.bytesToHex(ByteUtils.intToBytes(index >> 24))));
            builder = PosViewUtils.appendConverted(index >> 8 & 255, ViewUtils.newBuilderWith(builder));
            builder = PosViewUtils.appendConverted(index & 255, ViewUtils.newBuilderWith(builder));
            int rl = len > 128 ? 128 : len;
            StringBuilder request = ViewUtils.newBuilderWith(PosViewUtils.appendConverted(rl >> 8 & 255, ViewUtils.newBuilderWith(builder)));
            request.append(ByteUtils.bytesToHex(ByteUtils.intToBytes(rl & 255)));
            PosViewUtils.enqueueRequest(22, 161,
                    10, ByteUtils.hexToBytes(request.toString()), device);
            ApduResponse apduResponse = device.receiveCommandWaitResult2(10);
            success = transport.isSuccess(apduResponse);
            if (!success) {
                break;
            }
            len -= rl;
            index += rl;
            // Keeps only as many bytes as the reply's own length field declares, which need not
            // equal rl.
            readBuffer += ByteUtils.bytesToHex(apduResponse.getSlice(0, apduResponse.getLength()));
        }
        if (!success) {
            return success;
        }
        // The select step runs only after every chunk succeeded, and notifyResult only after the
        // select step succeeds.
        b = sendSegmentSelect(device, AccessMode.READ, paramSegment);
        if (!b) {
            return b;
        }
        transport.notifyResult(b, ByteUtils.hexToBytes(readBuffer));
        return b;
    }

    public boolean writeParam(BaseDevice device, ParamSegment paramData, int offset, String param) {
        // param is hex text, so the byte count is half its length, rounded down: "A1B2C3" gives 3.
        int length = param.length();
        length = length >> 1;
        boolean b = requestSegment(device, AccessMode.WRITE, paramData, length);
        if (!b) {
            return b;
        }
        int len = param.length() >> 1;
        PosLog.debug("offset: " + offset + ", size: " + len);
        int remainLen = len;
        int paramOffset = offset;
        int writeLen = 0;
        byte[] data = ByteUtils.hexToBytes(param);
        boolean success = true;
        // Writes at most 100 bytes per request, so 250 bytes go as 100, 100 and 50. writeLen is
        // the position in data, while paramOffset is the position on the device.
        while (remainLen > 0) {
            String builder = PosViewUtils.appendConverted(paramOffset >> 16 & 255, ViewUtils.newBuilderWith(ByteUtils.bytesToHex(ByteUtils.intToBytes(paramOffset >> 24))));
            builder = PosViewUtils.appendConverted(paramOffset >> 8 & 255, ViewUtils.newBuilderWith(builder));
            builder = PosViewUtils.appendConverted(paramOffset & 255, ViewUtils.newBuilderWith(builder));
            int len2 = remainLen > 100 ? 100 : remainLen;
            builder = PosViewUtils.appendConverted(len2 >> 8 & 255, ViewUtils.newBuilderWith(builder));
            StringBuilder request = new StringBuilder(PosViewUtils.appendConverted(len2 & 255, ViewUtils.newBuilderWith(builder)));
            byte[] tmpData = new byte[len2];
            System.arraycopy(data, writeLen, tmpData, 0, len2);
            request.append(ByteUtils.bytesToHex(tmpData));

            PosViewUtils.enqueueRequest(22, 160,
                    10, ByteUtils.hexToBytes(request.toString()), device);
            ApduResponse writeResponse = device.receiveCommandWaitResult2(10);
            success = transport.isSuccess(writeResponse);
            if (!success) {
                break;
            }
            remainLen -= len2;
            paramOffset += len2;
            writeLen += len2;
        }
        if (!success) {
            return false;
        }
        b = sendSegmentSelect(device, AccessMode.WRITE, paramData);
        if (!b) {
            return b;
        }
        return b;
    }

    /**
     * Sends a two-byte code, access mode (00 read, 01 write) followed by segment (00 EMV app, 01
     * EMV CAPK, 02 custom 1, 03 custom 2), through enqueueRequest with 145, and reports whether
     * the reply succeeded.
     */
    public final boolean sendSegmentSelect(BaseDevice device, AccessMode accessMode, ParamSegment paramSegment) {
        String accessModeFlag;
        if (accessMode == AccessMode.READ) {
            accessModeFlag = "00";
        } else {
            accessModeFlag = "01";
        }


        if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_APP) {
            accessModeFlag = PosViewUtils.concat(accessModeFlag, "00");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_CAPK) {
            accessModeFlag = PosViewUtils.concat(accessModeFlag, "01");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_CUSTOM1) {
            accessModeFlag = PosViewUtils.concat(accessModeFlag, "02");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_CUSTOM2) {
            accessModeFlag = PosViewUtils.concat(accessModeFlag, "03");
        }
        PosViewUtils.enqueueRequest(22, 145, 10, ByteUtils.hexToBytes(accessModeFlag.toString()), device);
        ApduResponse apduResponse = device.receiveCommandWaitResult2(10);
        boolean isSuccess = transport.isSuccess(apduResponse);
        if (!isSuccess) {
            return false;
        }
        return true;
    }

    /**
     * Sends the same mode and segment code, then the length as four bytes highest first, then the
     * suffix 10, through enqueueRequest with 144. For length 300 the four appended values are 0,
     * 0, 1 and 44. On success the reply payload, read as an integer, replaces dataLength.
     */
    public final boolean requestSegment(BaseDevice device, AccessMode accessMode, ParamSegment paramSegment, int length) {
        String requestModeFlag;
        if (accessMode == AccessMode.READ) {
            requestModeFlag = "00";
        } else {
            requestModeFlag = "01";
        }

        if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_APP) {
            requestModeFlag = PosViewUtils.concat(requestModeFlag, "00");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_EMV_CAPK) {
            requestModeFlag = PosViewUtils.concat(requestModeFlag, "01");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_CUSTOM1) {
            requestModeFlag = PosViewUtils.concat(requestModeFlag, "02");
        } else if (paramSegment == ParamSegment.CUSTOM_PARAM_SEG_CUSTOM2) {
            requestModeFlag = PosViewUtils.concat(requestModeFlag, "03");
        }

        String builder = PosViewUtils.appendConverted(length >> 24, ViewUtils.newBuilderWith(requestModeFlag));
        builder = PosViewUtils.appendConverted(length >> 16 & 255, ViewUtils.newBuilderWith(builder));
        builder = PosViewUtils.appendConverted(length >> 8 & 255, ViewUtils.newBuilderWith(builder));
        builder = PosViewUtils.appendConverted(length & 255, ViewUtils.newBuilderWith(builder));
        PosViewUtils.enqueueRequest(22, 144, 10, ByteUtils.hexToBytes(builder + "10"), device);
        ApduResponse apduResponse = device.receiveCommandWaitResult2(10);
        boolean success = transport.isSuccess(apduResponse);
        if (!success) {
            return false;
        }
        byte[] data = apduResponse.getSlice(0, apduResponse.getLength());
        PosLog.debug(ViewUtils.newBuilderWith("save custom param: ").append(ByteUtils.bytesToHex(data)).toString());
        dataLength = ByteUtils.bytesToInt(data);
        PosLog.debug(ViewUtils.newBuilderWith("config size: ").append(dataLength).toString());
        return success;
    }
}
