/*
 * Reads a received ApduFrame: the status from parameter byte 2, the command from byte 3, the
 * payload length from parameter bytes 3 and 4, and payload bytes from frame offset 9. Reads past
 * the end of the frame give 0 instead of throwing.
 */
package app.bluetooth;

import common.codec.ByteUtils;

public class ApduResponse {
    public ApduFrame frame;

    public ApduResponse(ApduFrame newFrame) {
        this.frame = newFrame;
    }

    public byte getStatus() {
        return this.frame.getByte(2);
    }

    public byte getCommandCode() {
        return this.frame.data[3];
    }

    public byte[] getRaw() {
        byte[] data = this.frame == null ? new byte[0] : this.frame.data;
        return data;
    }

    public byte[] getSlice(int offset, int length) {
        byte[] data = new byte[length];
        int i = 0;
        for (i = 0; i < length; i += 1) {
            // Payload offset 0 maps to frame byte 9; missing bytes are filled with 0.
            int index = offset + i + 4 + 5;
            if (index < frame.data.length) {
                data[i] = this.frame.data[index];
            } else {
                data[i] = 0;
            }
        }
        return data;
    }

    public byte getByteAt(int index) {
        int i = index + 4 + 5;
        byte res = 0;
        if (i < this.frame.data.length) {
            res = this.frame.data[i];
        }

        return res;
    }

    public boolean isEmpty() {
        return this.frame.length == 0;
    }

    // payload length is held in parameter bytes 3 and 4 of the frame
    public int getLength() {
        byte[] arr = new byte[]{this.frame.getByte(3), this.frame.getByte(4)};

        return ByteUtils.bytesToInt(arr);
    }
}
