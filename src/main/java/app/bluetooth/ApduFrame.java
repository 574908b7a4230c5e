/*
 * Lays out a byte frame: a fixed header byte (0x4D), a two-byte length, a command byte at offset
 * 3, parameter bytes addressed from offset 4, a payload from offset 9, and a trailing XOR
 * checksum. A sender builds the frame with the int constructor, fills it with setCommand, setByte
 * and setPayload, then stores computeChecksum in the last byte. Received bytes are wrapped by the
 * byte-array constructor and checked with isValid. computeMac is a separate static helper that
 * folds data into one 8-byte block before encrypting it.
 */
package app.bluetooth;

import common.codec.ByteUtils;

/**
 * DSP communication APDU frame wrapper
 */
public class ApduFrame {

    public byte[] data = new byte[0];
    /**
     * payload length of a built frame, or the raw size of a received frame
     */
    public int length = 0;

    public static byte[] ZERO_KEY = {0, 0, 0, 0, 0, 0, 0, 0};

    public ApduFrame(int dataLength) {
        length = dataLength;
        // Ten bytes surround the payload, so an empty payload gives a 10-byte frame whose stored
        // length is total - 4 = 6.
        int total = dataLength + 5 + 3 + 2;
        data = new byte[total];
        data[0] = (byte) 0x4D;
        data[1] = 0;
        // frame length is stored in bytes 1~2
        byte[] temp = ByteUtils.intToBytes(total - 4);
        if (temp.length == 1) {
            data[2] = temp[0];
        } else {
            data[1] = temp[0];
            data[2] = temp[1];
        }
    }

    public static byte[] computeMac(byte[] data, int len) {
        int padded = len + 1;
        // Rounds len + 1 up past the next multiple of 8: len 5 gives 8 bytes, but len 7 gives
        // padded 8 and a whole extra block, 16 bytes.
        int total = 8 - padded % 8 + padded;
        byte[] block = new byte[total];
        System.arraycopy(data, 0, block, 0, len);
        for (int i = len; i < total; ++i) {
            block[i] = 0;
        }
        byte[] mac = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        // Each byte is XORed into slot i % 8, so every 8-byte block is folded onto the ones before
        // it.
        for (int i = 0; i < total; ++i) {
            int index = i % 8;
            mac[index] = ((byte) (block[i] ^ mac[index]));
        }

        return ByteUtils.encrypt(ApduFrame.ZERO_KEY, mac);
    }

    public boolean isValid() {
        boolean valid = (this.computeChecksum()) == (this.data[this.data.length - 1]) ? true : false;

        return valid;
    }

    public final byte computeChecksum() {
        byte checksum = this.data[0];
        int i;
        // Stops before the last byte, because that byte holds the checksum.
        for (i = 1; i < this.data.length - 1; ++i) {
            checksum = ((byte) (checksum ^ this.data[i]));
        }

        return checksum;
    }

    public void setCommand(byte command) {
        this.data[3] = (((byte) command));
    }

    public byte getByte(int index) {
        byte value = 0;
        if (index + 4 < this.data.length) {
            value = (((byte) this.data[index + 4]));
        }

        return value;
    }

    public void setPayload(byte[] value) {
        int length = value.length;
        this.setByte(3, ((byte) 0));
        byte[] lengthBytes = ByteUtils.intToBytes(length);
        if (lengthBytes.length == 1) {
            this.setByte(4, ((byte) lengthBytes[0]));
        } else {
            this.setByte(3, ((byte) lengthBytes[0]));
            this.setByte(4, ((byte) lengthBytes[1]));
        }

        // The frame must have been built with at least value.length payload bytes, or the copy
        // overruns the array.
        System.arraycopy(value, 0, this.data, 9, value.length);
    }

    public void setByte(int index, byte value) {
        this.data[index + 4] = (((byte) value));
    }

    public ApduFrame(byte[] raw) {
        super();
        this.data = raw;
        this.length = this.data.length - 5 + 5;
    }
}
