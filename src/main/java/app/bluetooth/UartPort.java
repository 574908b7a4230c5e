/*
 * Drives a serial port as the reader's transport: open creates the port at 115200 baud, writeRaw
 * sends bytes, and readRaw polls the input until readFrame assembles one complete frame. The
 * updating flag selects between two frame formats: 'D''P'-headed frames with an XOR check byte,
 * and 'M'-headed frames with a length prefix. close2 raises exitRequested and timedOut so a
 * pending read loop ends, then closes the streams. release also writes disable commands to two
 * sysfs power files. A read is attempted only after the last write succeeded.
 */
package app.bluetooth;

import android_serialport_api.SerialPort;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * UART serial port implementation of {@link BaseDevice}.
 */
public class UartPort extends BaseDevice {

    public SerialPort     serialPort    = null;
    public InputStream    inputStream   = null;
    public OutputStream   outputStream  = null;
    public boolean        opened        = false;
    public String         devicePath    = "/dev/ttyMT3";

    /**
     * Accumulates bytes across polls within one readFrame call; readLength counts the filled
     * prefix and is reset to 0 at the start of each call.
     */
    public byte[] readBuffer = new byte[2048];
    public int    readLength  = 0;
    /**
     * Starts true and is set true by close2; readFrame clears it on entry, so its polling loop
     * runs until it is set again or a frame or error ends the call.
     */
    public boolean exitRequested = true;

    /**
     * Buffer length seen at the previous 'M'-format parse, kept across polls of one readFrame
     * call.
     */
    public int  lastReadLength   = 0;
    /**
     * True only after the most recent writeRaw flushed without error; readRaw returns an empty
     * array while it is false, so each read must follow a successful write.
     */
    public boolean writeReady    = false;

    public static UartPort instance;

    @Override
    public String getPath() {
        return devicePath;
    }

    @Override
    public void setPath(String path) {
        devicePath = path;
    }

    @Override
    public boolean open() {
        // Repeated calls return true without reopening while the port is open.
        if (opened) {
            return opened;
        }
        try {
            File device = new File(devicePath);
            serialPort = new SerialPort(false, "/system/bin/su", device, 115200, 0);
            inputStream = serialPort.b;
            outputStream = serialPort.c;
            opened = true;
        } catch (SecurityException e) {
            PosLog.debug("UART SerialPort SecurityException");
            e.printStackTrace();
            opened = false;
        } catch (IOException e) {
            e.printStackTrace();
            PosLog.debug("UART SerialPort IOException");
            opened = false;
        }
        // The 200 ms pause runs whether or not the port opened, so every call that reaches here
        // takes at least that long.
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return opened;
    }

    @Override
    public void close2() {
        // Flags are set before the streams close so a readFrame loop that is still polling leaves
        // on its next check.
        opened = false;
        timedOut = true;
        exitRequested = true;

        // Each stream is nulled only if its close succeeds; once serialPort is null, a second call
        // skips all closing.
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException ignored) {
                }
            }
            serialPort.close();
            serialPort = null;
        }
    }

    @Override
    public byte[] readRaw() {
        byte[] frame = new byte[0];

        if (!writeReady) {
            PosLog.debug("[VPosUart_K7] write error");
            return frame;
        }

        try {
            // Any exception from readFrame, including the NullPointerException from a stream
            // nulled by close2, is swallowed and yields an empty array.
            frame = readFrame(inputStream);
        } catch (Exception ignored) {
        }
        return frame;
    }

    @Override
    public void writeRaw(byte[] data) {
        // Cleared first so any failed write, including one on a stream nulled by close2, leaves
        // readRaw refusing to read.
        writeReady = false;
        try {
            outputStream.write(data);
            outputStream.flush();
            PosLog.info("WRITE: " + common.codec.ByteUtils.toHex(data));
            writeReady = true;
        } catch (IOException | NullPointerException e) {
            PosLog.debug("write IOException");
        }
    }

    @Override
    public boolean isReady() {
        // Always reports not ready, regardless of opened.
        return false;
    }

    @Override
    public void release() {
        close2();
        // Each sysfs write has its own try, so a failure on the first file still lets the second
        // be written.
        try {
            FileWriter fw = new FileWriter("/sys/power/pos");
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("disable");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileWriter fw = new FileWriter("/sys/power/uart-switch");
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("DISABLE");
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] readFrame(InputStream in) throws IOException {
        // Resetting readLength and timedOut drops bytes and errors left from the previous call; a
        // stale timedOut would otherwise end this call at the first check.
        readLength = 0;
        timedOut = false;
        byte[] frame = new byte[0];
        exitRequested = false;
        lastReadLength = 0;
        readBuffer[0] = 0;

        while (!exitRequested) {
            // Polls available() and sleeps 10 ms when nothing is waiting; the loop has no time
            // limit of its own and ends only on a frame, on timedOut, or on exitRequested.
            int available = in.available();
            if (available != 0) {
                byte[] chunk = new byte[1024];
                int bytesRead = in.read(chunk, 0, 1024);
                System.arraycopy(chunk, 0, readBuffer, readLength, bytesRead);
                readLength += bytesRead;

                PosLog.debug("len = " + available +
                        ", read_buf_len = " + readLength +
                        ", isUpdate() = " + updating);

                if (updating) {
                    frame = new byte[0];
                    parse:
                    try {
                        byte[] lenBytes = new byte[2];
                        int lengthField = 0;
                        // Until six bytes are buffered lengthField stays 0, so total is 12 and
                        // nothing can be returned yet.
                        if (readLength >= 6) {
                            // A first byte other than 'D', or a second other than 'P', rejects the
                            // buffer at once with timedOut set.
                            if (readBuffer[0] != 'D') {
                                PosLog.debug("head[0] != 'D'");
                                timedOut = true;
                                frame = new byte[0];
                                break parse;
                            }
                            if (readBuffer[1] != 'P') {
                                PosLog.debug("head[1] != 'P'");
                                timedOut = true;
                                frame = new byte[0];
                                break parse;
                            }
                            // The length field occupies bytes 4 and 5; the copy also aborts if
                            // timedOut has been raised meanwhile, as close2 does.
                            int idx = 4;
                            for (int j = 0; j < 2; j++, idx++) {
                                if (timedOut) {
                                    PosLog.debug("\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f6\u8d85\u65f66");
                                    timedOut = true;
                                    frame = new byte[0];
                                    break parse;
                                }
                                lenBytes[j] = readBuffer[idx];
                            }
                            lengthField = common.codec.ByteUtils.bytesToInt(lenBytes);
                        }

                        // Example: a length field of 3 gives total 15, so the frame is taken once
                        // 15 or more bytes are buffered; with 6 to 12 bytes and a nonzero length
                        // the check waits for a thirteenth byte.
                        if ((readLength >= 13) || (lengthField == 0)) {
                            int total = 12 + lengthField;
                            // A frame is returned once at least the expected length is buffered;
                            // any bytes past it are dropped.
                            if (readLength >= total) {
                                frame = new byte[total];
                                System.arraycopy(readBuffer, 0, frame, 0, total);
                                PosLog.debug("Read: " + common.codec.ByteUtils.toHex(frame));

                                // Byte 11 must equal the XOR of every other frame byte; e.g. if
                                // the other bytes XOR to 0x5A, byte 11 must be 0x5A, or the frame
                                // is dropped with timedOut set.
                                byte crc = 0;
                                for (int idx = 0; idx < total; idx++) {
                                    if (idx == 11) {
                                        // skip the crc byte
                                    } else {
                                        crc ^= frame[idx];
                                    }
                                }
                                PosLog.debug("crc: " + crc + ", check: " + frame[11]);
                                if (crc != frame[11]) {
                                    PosLog.debug("-------crc error------------- " + crc);
                                    timedOut = true;
                                    frame = new byte[0];
                                }
                            }
                        }
                    } catch (Exception e) {
                        PosLog.error("Read:" + e.toString());
                        frame = new byte[0];
                        timedOut = true;
                        e.printStackTrace();
                    }
                } else {
                    frame = new byte[0];
                    try {
                        if (readLength > 0 && readLength != lastReadLength) {
                            byte[] logBuf = new byte[readLength];
                            System.arraycopy(readBuffer, 0, logBuf, 0, readLength);
                        }
                        lastReadLength = readLength;
                        // Three bytes or fewer cannot hold the header and length, so parsing waits
                        // for more.
                        if (readLength > 3) {
                            if (readBuffer[0] != 'M') {
                                timedOut = true;
                                frame = new byte[0];
                            } else {
                                // Byte 2 is taken as unsigned, 0..255, before the length is
                                // computed.
                                int third = readBuffer[2];
                                if (third < 0)
                                    third += 256;
                                // length field in bytes 1..2 plus four framing bytes
                                int declared = readBuffer[1] * 256 + third + 4;
                                // Example: header bytes 'M', 0x00, 0x05 declare 9 bytes; exactly 9
                                // buffered returns the frame, fewer keeps polling, and more is an
                                // error that ends the read empty.
                                if (declared == readLength) {
                                    frame = new byte[readLength];
                                    System.arraycopy(readBuffer, 0, frame, 0, readLength);
                                } else if (declared < readLength) {
                                    timedOut = true;
                                    frame = new byte[0];
                                }
                            }
                        }
                    } catch (Exception e) {
                        frame = new byte[0];
                        e.printStackTrace();
                        timedOut = true;
                    }

                    if (timedOut) {
                        PosLog.debug("[VPosUart] read need exit");
                        frame = new byte[0];
                    } else if (frame.length > 0) {
                        PosLog.info("READ: " + common.codec.ByteUtils.toHex(frame));
                    } else {
                        PosLog.info("[VPosUart] UART read frame failed");
                    }
                }

                // A complete frame or an error ends the call; otherwise bytes keep accumulating in
                // readBuffer on later polls.
                if (timedOut || frame.length > 0) {
                    return frame;
                }
            }
            // timedOut raised elsewhere while no data waited ends the read; frame is empty here
            // because a non-empty frame would already have been returned.
            if (timedOut) {
                return frame;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached only after exitRequested is set, which close2 does; the frame is empty then.
        return frame;
    }
}
