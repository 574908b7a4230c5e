/*
 * Collects received bytes as ints and cuts complete reply frames out of them. findFrame scans for
 * a frame with a given sequence and command and records its start and length. extractFrame must
 * only follow a successful findFrame, since it uses those fields to remove the frame and return
 * its data. A frame has the value 104 at offsets 0 and 6, the sequence at 3, a little-endian data
 * length at 4 and 5, the command at 7, data from 8, and 22 as its last byte.
 */
package app.bluetooth;

import java.util.Vector;

public class FrameBuffer {

    public Vector<Integer> bytes;

    public int start = 0;
    public int length = 0;
    public int sequence = 0;

    public FrameBuffer() {
        this.bytes = new Vector<Integer>();
    }

    public int[] extractFrame() {
        int[] frame = new int[this.length];

        for (int i = 0; i < this.length; i++) {
            frame[i] = bytes.elementAt(this.start + i);
        }
        //清空一个帧
        for (int i = 0; i < this.length; i++) {
            bytes.remove(this.start);
        }

        // The length is little-endian: bytes 0x05 at offset 4 and 0x01 at offset 5 give 0x0105 =
        // 261.
        int len = frame[5] << 8 | frame[4];
        int[] data = new int[len];
        System.arraycopy(frame, 8, data, 0, data.length);

        return data;
    }

    /**
     * 查找帧
     * @param sequence expected sequence byte
     * @param command expected command byte
     * @return 1 if a complete frame was found, otherwise 0
     */
    public int findFrame(int sequence, int command) {
        int vecSize = bytes.size();
        // With fewer than 11 buffered bytes, no search is made.
        if (vecSize < 11) {
            return 0;
        }
        //要知道我会返回多个帧，找到第一个符合我们要求的帧
        for (int i = 0; i <= vecSize - 11 + 1; i++) {
            int first;
            int second;
            int seq;
            int cmd;
            // A read past the end throws and ends the whole scan with 0, so later positions are
            // not checked.
            try {
                first = bytes.elementAt(i);
                second = bytes.elementAt(i + 6);
                seq = bytes.elementAt(i + 3);
                cmd = bytes.elementAt(i + 7);
            } catch (Exception e) {
                return 0;
            }
            if (first != 104 || second != 104
                    || !(seq == sequence)
                    || !(cmd == command)) {
                continue;
            }
            /**
             * 服务器返回结果，低位在前，高位在后
             */
            int len = bytes.elementAt(i + 4) | bytes.elementAt(i + 5) << 8;
            // Ten framing bytes surround the data, so a length of 4 needs 14 bytes from i. A frame
            // that is still incomplete is skipped here and found on a later call.
            int frameLength = len + 10;
            int lastPos = i + frameLength;
            if (lastPos > bytes.size()) {
                continue;
            }
            if (checkFrameValidity(i, lastPos - 1)) {
                start = i;
                length = frameLength;
                return 1;
            }
        }
        return 0;
    }

    private boolean checkFrameValidity(int start, int end) {
        boolean result = false;
        try {
            result = 104 == bytes.elementAt(start)
                    && 104 == bytes.elementAt(start + 6)
                    && 22 == bytes.elementAt(end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
