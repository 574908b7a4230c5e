/*
 * Serial-port transport for BaseDevice. writeRaw writes and flushes bytes and records whether the
 * write worked, and readRaw reads only after a good write. Reading is done by readFrame, which
 * polls the input stream every 10 ms and collects bytes into a 2048-byte buffer until a whole
 * frame is found or an error occurs. The inherited updating flag picks the format: command frames
 * start with 0x4D and take their length from bytes 1 and 2, while update frames start with 'D'
 * 'P', take a length from bytes 4 and 5, and carry an XOR check at byte 11. Any error sets
 * timedOut, which ends the loop and yields an empty array.
 */
package app.bluetooth;

import android_serialport_api.SerialPort;

import common.codec.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsbUartDevice extends BaseDevice {
    public static UsbUartDevice uartDevice = null;
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    public boolean opened = false;
    public String path = "/dev/ttyACM0";
    /**
     * Holds one frame in progress. readLength counts the bytes filled and is reset by each
     * readFrame, and a frame longer than 2048 bytes fills the buffer and fails.
     */
    public byte[] readBuffer = new byte[2048];
    public int readLength = 0;
    public boolean readDone = true;
    /**
     * Records the fill level at the last command-frame check, so growth since the previous pass
     * can be detected.
     */
    public int lastReadLength = 0;
    /**
     * Set by writeRaw; readRaw returns an empty array until a write has worked.
     */
    public boolean writeOk = false;

    /**
     * Blocks until a whole frame arrives, an error occurs, or another thread sets timedOut or
     * readDone. With no bytes available it just sleeps, so a receive timeout in BaseDevice, which
     * sets timedOut, is what ends an idle read.
     */
    public final byte[] readFrame(InputStream inputStream) throws IOException {
        readLength = 0;
        timedOut = false;
        byte[] frame = new byte[0];
        readDone = false;

        lastReadLength = 0;
        readLoop:
        while (true) {
            if (readDone) {
                break;
            }

            int sizeAvail = inputStream.available();
            if (sizeAvail != 0) {
                byte[] tmpData = new byte[1024];
                // Each read is capped at the free space left. A full buffer without a complete
                // frame is treated as an error.
                int room = readBuffer.length - readLength;
                if (room <= 0) {
                    PosLog.debug("[VPosUsb] read buffer full");
                    timedOut = true;
                    frame = new byte[0];
                    break;
                }
                int len = inputStream.read(tmpData, 0, Math.min(tmpData.length, room));
                // A negative count from read, meaning end of stream, ends the read with an error.
                if (len < 0) {
                    timedOut = true;
                    frame = new byte[0];
                    break;
                }
                System.arraycopy(tmpData, 0, readBuffer, readLength, len);
                readLength += len;
                PosLog.debug("len = " + sizeAvail + ", " + "read_buf_len = " + readLength + ", isUpdate() = " + updating);
                if (!updating) {
                    frame = new byte[0];
                    if (readLength > 0 && readLength != lastReadLength) {
                        byte[] snapshot = new byte[readLength];
                        System.arraycopy(readBuffer, 0, snapshot, 0, readLength);
                    }
                    lastReadLength = readLength;
                    // The header byte is checked only once more than 3 bytes are buffered; a wrong
                    // first byte fails the whole read.
                    if (readLength > 3 && readBuffer[0] != 0x4D) { // 信头不对，跳转
                        timedOut = true;
                        frame = new byte[0];
                    } else if (readLength > 3) {
                        try {
                            // Makes the length byte unsigned, so a byte of -16 becomes 240.
                            int binn = readBuffer[2];
                            if (binn < 0) {
                                binn = binn + 256;
                            }
                            // The expected total comes from bytes 1 and 2. An equal count gives
                            // the frame, a smaller one means the buffer holds more than one frame
                            // and fails, and a larger one waits for more bytes.
                            int l = PosViewUtils.combineLength(readBuffer[1], 256, binn, 4);
                            if (l == readLength) {
                                frame = new byte[readLength];
                                System.arraycopy(readBuffer, 0, frame, 0, readLength);

                            } else if (l < readLength) {
                                timedOut = true;
                                frame = new byte[0];

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            frame = new byte[0];
                            timedOut = true;

                        }
                    }
                    if (timedOut) {
                        PosLog.debug("[VPosUsb] read need exit");
                        frame = new byte[0];
                        break;
                    } else if (frame.length > 0) {
                        PosLog.info("READ: " + ByteUtils.toHex(frame));
                        break;
                    } else {
                        PosLog.info("[VPosUsb] UART read frame failed");
                    }


                } else {
                    frame = new byte[0];
                    try {
                        byte[] lenBytes = new byte[2];
                        int datasize = 0;
                        // The update header needs 6 bytes: 'D' at index 0, 'P' at index 1, and the
                        // data length in bytes 4 and 5.
                        if (readLength >= 6) {
                            if (readBuffer[0] != 0x44) {
                                PosLog.debug("head[0] != 'D'");
                                timedOut = true;
                                frame = new byte[0];
                                break;
                            }
                            if (readBuffer[1] != 0x50) {
                                timedOut = true;
                                frame = new byte[0];
                                PosLog.debug("head[1] != 'P'");
                                break;
                            }
                            for (int i = 0, j = 4; i < 2; i++, j++) {
                                // Checked while copying the length bytes so that an outside
                                // timeout can break out of the whole read loop.
                                if (timedOut) {
                                    PosLog.debug("超时超时超时超时超时6");
                                    frame = new byte[0];
                                    break readLoop;
                                }
                                lenBytes[i] = readBuffer[j];
                            }
                            datasize = ByteUtils.bytesToInt(lenBytes);
                        }

                        // While fewer than 6 bytes are buffered, datasize stays 0, so this branch
                        // can run early. The length test then waits for at least 12 bytes.
                        if (readLength >= 13 || datasize == 0) {
                            // The frame is 12 header bytes plus datasize, so a datasize of 100
                            // needs 112 bytes. Bytes buffered past that length are not included in
                            // the frame.
                            if (readLength >= (12 + datasize)) {
                                byte crc = 0;
                                frame = new byte[12 + datasize];
                                System.arraycopy(readBuffer, 0, frame, 0, 12 + datasize);
                                PosLog.debug("Read: " + ByteUtils.toHex(frame));
                                // XORs every byte except index 11 and compares the result with
                                // byte 11; a mismatch fails the read.
                                for (int i = 0; i < frame.length; i++) {
                                    if (i != 11)
                                        crc ^= frame[i];
                                }
                                PosLog.debug("crc: " + crc + ", check: " + frame[11]);
                                if (crc != frame[11]) {
                                    PosLog.debug("-------crc error------------- " + crc);
                                    timedOut = true;
                                    frame = new byte[0];
                                }
                            }

                        }
                    } catch (Exception ex) {
                        PosLog.error("Read:" + ex.toString());
                        frame = new byte[0];
                        timedOut = true;
                        ex.printStackTrace();
                    }
                    if (timedOut) {
                        break;
                    } else if (frame.length > 0) {
                        break;
                    }
                }

            }
            // Also catches timedOut set by another thread, so the loop stops even when no bytes
            // arrive.
            if (timedOut) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return frame;
    }


    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean open() {
        if (this.opened)
            return this.opened;
        try {

            serialPort = new SerialPort(true, "/system/xbin/su", new File(path), 115200, 0);
            inputStream = serialPort.b;
            outputStream = serialPort.c;
            opened = true;
        } catch (SecurityException e) {
            opened = false;
            PosLog.debug("UART SerialPort SecurityException");
            e.printStackTrace();
        } catch (IOException e) {
            opened = false;
            e.printStackTrace();
            PosLog.debug("UART SerialPort IOException");
        }
        PosLog.debug("[VPosUsb] open: " + opened);
        return opened;
    }

    @Override
    public void close2() {
        PosLog.debug("[VPosUsb] close");
        timedOut = true;
        readDone = true;

        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                }
                outputStream = null;
            }

            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (IOException exception) {
                }
                inputStream = null;
            }

            try {
                serialPort.close();
            } catch (Exception exception) {
            }

            serialPort = null;
        }
        opened = false;
    }

    @Override
    public void release() {
        close2();
    }

    @Override
    public void setPath(String name) {
        path = name;
    }

    @Override
    public byte[] readRaw() {
        PosLog.debug("[VPosUsb] read");

        if (!writeOk) {
            PosLog.debug("[VPosUsb] write error");
            return new byte[0];
        } else {
            try {
                return readFrame(inputStream);
            } catch (Exception ex) {
                return new byte[0];
            }
        }
    }

    @Override
    public void writeRaw(byte[] body) {
        writeOk = false;
        try {
            outputStream.write(body);
            outputStream.flush();
            PosLog.info("[VPosUsb] WRITE: " + ByteUtils.toHex(body));
            writeOk = true;
        } catch (IOException | NullPointerException exception) {
            PosLog.debug("write IOException");
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
