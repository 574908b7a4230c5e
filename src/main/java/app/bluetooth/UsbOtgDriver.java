/*
 * Drives a serial link over a USB OTG port, exchanging framed byte messages. open() binds the
 * shared static serialPort to a SerialIoManager running on a single-thread executor, and its
 * listener appends each incoming chunk to readBuffer and advances readLength. writeRaw clears the
 * buffer and sets writePending. The blocking readers then spin on readLength until a whole frame
 * is buffered at index 0. readRaw chooses the reader from the updating and updateMode flags. While
 * receiverEnabled is set, doTrade2 instead assembles 'M' frames chunk by chunk and hands decoded
 * commands to controller. Setting timedOut makes spinning loops give up.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import app.bluetooth.serial.SerialIoManager;
import app.bluetooth.serial.UsbSerialPort;
import common.codec.ByteUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbOtgDriver extends BaseDevice {
    /**
     * Static and shared by every instance. open() requires it to be set already and throws
     * otherwise, and closePort() sets it back to null.
     */
    public static UsbSerialPort serialPort;
    /**
     * Set only by a successful open(), cleared by closePort() and close2(). isReady() reports it.
     */
    public static boolean opened;
    public static UsbOtgDriver instance;
    public UsbDevice device;
    public Object lock = new Object();
    public UsbManager usbManager;
    public SerialIoManager ioManager = null;
    /**
     * Frames always accumulate from index 0, because writeRaw and onReceiveFailed reset
     * readLength. A chunk that would bring the total to 10240 bytes or more discards everything
     * buffered.
     */
    public byte[] readBuffer = new byte[10240];
    /**
     * Volatile because the listener writes it on the I/O side while the read loops poll it from
     * the caller's thread without locking.
     */
    public volatile int readLength = 0;
    /**
     * Set by writeRaw once a write is accepted. readPdResponse refuses to read without it, and
     * readMessage and alternateReadMessage need it or receiverEnabled.
     */
    public boolean writePending = false;
    public boolean updateMode = false;
    /**
     * Runs the SerialIoManager that open() submits. A reopen submits a new manager to this same
     * thread after flagging the old one to stop.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public UsbOtgDriver() {
    }

    /**
     * Blocks until a complete 'D','P' frame is buffered and passes its check byte. It returns the
     * frame, or an empty array on timeout, bad header, bad check, lost port or exception.
     */
    public final byte[] readPdResponse() {
        byte[] b = new byte[0];
        try {
            // Without a preceding accepted write there is nothing to wait for, so it returns at
            // once.
            if (!this.writePending) {
                PosLog.debug("Read:!isWrite");
                ErrorReporter.getInstance().setLastMsg(b);
                return b;
            }
            byte[] rLength = new byte[2];
            int ling = 0;
            //线开读取数据
            while (serialPort != null) {

                //判断是否数据超时
                if (timedOut) {
                    return new byte[0];
                }
                // Busy-waits with no sleep; only timedOut or a null serialPort ends the wait while
                // nothing arrives.
                if (this.readLength == 0) { // waiting for new data to come...
                    continue;
                }
                // Six bytes cover the two header bytes and the length field at indices 4 and 5.
                if (this.readLength >= 6) {
                    PosLog.debug("head[0]  == "+(int)readBuffer[0] );
                    if (readBuffer[0] != 0x44) {
                        PosLog.debug("head[0] != 'D'");
                        ErrorReporter.getInstance().setLastMsg(readBuffer[0]);
                        return new byte[0];
                    } else if (readBuffer[1] != 0x50) {
                        PosLog.debug("head[1] != 'P'");
                        ErrorReporter.getInstance().setLastMsg(readBuffer[0]);
                        return new byte[0];
                    } else {
                        //获取数据长度
                        int k = 0;
                        // Copies indices 4 and 5 into rLength, re-checking timedOut on each of the
                        // two steps.
                        for (int j = 4; k < 2; ++j) {
                            if (timedOut) {
                                PosLog.debug("超时超时超时超时超时6");
                                ErrorReporter.getInstance().setLastMsg(b);
                                return new byte[0];
                            } else {
                                rLength[k] = this.readBuffer[j];
                                ++k;
                            }

                        }
                        // ling keeps its value across loop passes, so the size test below stays
                        // valid as more bytes arrive.
                        ling = ByteUtils.bytesToInt(rLength);
                    }
                }

                //判断一下是否收到命令
                if (this.readLength >= 13 || ling == 0) {     //readLength会一直变化
                    //判断数据是否接收完成
                    if (this.readLength >= ling + 12) {

                        //创建初始化数组
                        byte[] r2 = new byte[ling + 12];
                        //将数据从readBuffer复制到r2
                        System.arraycopy(this.readBuffer, 0, r2, 0, ling + 12);
                        PosLog.debug("Read: " + ByteUtils.bytesToHex(r2));

                        // The check byte sits at index 11 and equals the XOR of every other byte
                        // in the frame, so it is skipped while folding.
                        byte crc = 0;
                        for (int j = 0; j < r2.length; ++j) {
                            //j != 11   CRC 在第12位置
                            if (j != 11)
                                crc ^= r2[j];
                        }
                        PosLog.debug("crc: " + crc + ", check: " + r2[11]);
                        if (crc != r2[11]) {

                            PosLog.debug("-------crc error------------- "+crc);
                            ErrorReporter.getInstance().setLastMsg(b);
                            return new byte[0];
                        } else
                            return r2;
                    }
                }
            }

            // Reached only when serialPort becomes null while waiting.
            PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
            ErrorReporter.getInstance().setLastMsg(b);
        } catch (Exception e) {
            ErrorReporter.getInstance().setLastMsg(e.toString());
            PosLog.error("Read:" + e.toString());
        }
        return b;
    }

    /**
     * Polls until the buffered bytes form exactly one 'M' frame and returns a copy of it. It
     * returns an empty array on wrong header, overlong data, timeout or a lost port.
     */
    public final byte[] readMessage() {
        byte[] b = new byte[0];
        try {
            if (!this.receiverEnabled && !writePending) {
                return b;
            }
            int lastLength = 0;
            int packetLengthRX = 0;
            byte[] tempB = new byte[0];
            //线开读取数据
            while (true) {
                if (serialPort == null) {
                    PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }
                // Snapshots the buffer only when its length changed since the previous pass.
                if (this.readLength > 0 && this.readLength != lastLength) {
                    tempB = new byte[this.readLength];
                    System.arraycopy(this.readBuffer, 0, tempB, 0, this.readLength);
                }

                lastLength = this.readLength;
                if (lastLength > 3) {

                    // A wrong first byte ends the loop with b still empty.
                    if (readBuffer[0] != 0x4D) { // not the expected head data 'M'
                        break;
                    }

                    // Total size is byte 2 as unsigned plus byte 1 times 256, plus 4. For example,
                    // bytes 1..2 of 0x00,0x05 give 5 + 0 + 4 = 9 bytes.
                    int tempA1 = readBuffer[2]; //Get length byte1
                    if (tempA1 < 0) {
                        tempA1 += 0x100;
                    }
                    int tempA2 = readBuffer[1];
                    packetLengthRX = (tempA1) + (tempA2 * 0x100) + 4;

                    // An exact match is a complete frame. More bytes than declared ends with an
                    // empty result, and fewer keeps polling.
                    if (packetLengthRX == lastLength) {
                        b = new byte[lastLength];
                        System.arraycopy(this.readBuffer, 0, b, 0, lastLength);
                        break;
                    } else if (packetLengthRX < lastLength) {
                        // bytes sending to test have something wrong
                        break;
                    }
                }

                if (timedOut == true) {
                    PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    return new byte[0];
                }
            }
        } catch (Exception e) {
            b = new byte[0];
            e.printStackTrace();
        }
        PosLog.warn("Read:" + ByteUtils.bytesToHex(b));
        return b;
    }


    /**
     * State that doTrade2 keeps between listener callbacks, because each call sees only what is
     * buffered so far.
     */
    public int packetLength = 0;
    public int lastLength = 0;
    public byte[] packet = new byte[0];
    /**
     * Called from the listener after every chunk while receiverEnabled is set. It returns quietly
     * until a full 'M' frame is buffered, then parses it and forwards the command to controller.
     */
    public void doTrade2() {
        byte[] tempB = new byte[0];
        // Inside this block tempB records the outcome. Null means no port, empty means timeout,
        // error or bad header, and a single byte means more data than the frame declared.
        readPacket:
        {
            try {
                if (serialPort == null) {
                    PosLog.debug("mConnService is null");
                    tempB = null;
                    break readPacket;
                }
                if (this.readLength > 0 && this.readLength != lastLength) {
                    tempB = new byte[this.readLength];
                    System.arraycopy(this.readBuffer, 0, tempB, 0, this.readLength);
                }


                lastLength = this.readLength;
                if (lastLength > 3) {
                    if (readBuffer[0] != 0x4D) { // not the expected head data 'M'
                        // Yields the stored packet, which is normally empty here, so the failure
                        // path clears the buffer.
                        tempB = this.packet;
                        break readPacket;
                    }
                    int tempB1 = readBuffer[2];
                    packetLength = tempB1;
                    if (tempB1 < 0) {
                        packetLength += 0x100;
                    }
                    // Same length rule as readMessage: the big-endian length in bytes 1..2, plus
                    // 4. A complete frame is stored in packet and handed on below; until then each
                    // callback returns and keeps the buffered bytes.
                    packetLength +=  (readBuffer[1] * 0x100) + 4;
                    if (packetLength == lastLength) {
                        byte[] temp1 = new byte[lastLength];
                        System.arraycopy(this.readBuffer, 0, temp1, 0, lastLength);
                        packet = temp1;
                    } else if (packetLength < lastLength) { // bytes sending to test have something wrong
                        // A one-byte marker routes this case to the failure branch below.
                        tempB = new byte[1];
                        break readPacket;
                    } else if (!timedOut) {
                        return; // frame not complete yet: keep the buffered bytes
                    }
                } else if (!timedOut) {
                    return; // header not complete yet
                }

                if (timedOut == true) {
                    PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    packet = new byte[0];
                }
            } catch (Exception e) {
                packet = new byte[0];
                e.printStackTrace();
            }
            // Every path that falls through here yields the packet completed by this chunk. That is
            // an empty array if the read timed out or failed.
            tempB = packet;
        }

        // Every failure outcome calls onReceiveFailed, which resets readLength so the next frame
        // starts at index 0.
        if (tempB == null ) {  //没有连接
            PosLog.debug("没有连接");
            onReceiveFailed();
            return;
        } else if(tempB.length == 0) {
            PosLog.debug("b.length == 0");
            onReceiveFailed();
            return;
        } else if(tempB.length == 1) {
            PosLog.debug("b.length ==1");
            onReceiveFailed();
            return ;
        }

        // Receiving stays off while the frame is decoded and is switched back on only after a
        // non-empty response is forwarded.
        setReceiver2(false);
        PosLog.error("doTrade()setReceiver(false);");
        byte[] b = tempB;
        // The length trackers and the stored packet are reset so the next frame is measured from scratch.
        packetLength = 0;
        lastLength = 0;
        packet = new byte[0];
        ApduResponse response = parsePacket(b);
        if (response != null
                && !response.isEmpty()) {
            //解析指令
            int mod = ByteUtils.bytesToInt(response.getSlice(2, 1));
            int offset = 3;
            int dataLen = ByteUtils.bytesToInt(response.getSlice(offset, 1));
            String pwd = new String(response.getSlice(offset + 1, dataLen));
            int msgLen = ByteUtils.bytesToInt(response.getSlice(offset + dataLen + 1, 1));
            String msg = ByteUtils.bytesToHex(response.getSlice(offset + dataLen + 2, msgLen));
            PosLog.debug("mod:" + mod);

            //将mod传递给controller
            if (controller != null) {
                controller.onCommandReceived(mod, pwd, msg);
            }
            PosLog.debug("MESSAGE_READ:" + ByteUtils.bytesToHex(b));

            this.setReceiver2(true);
        }
    }


    /**
     * 合包
     */
    public final byte[] alternateReadMessage() {
        // Works like readMessage, but it first waits for at least one byte. When the header is not
        // 'M', it returns the raw buffered bytes instead of an empty array.
        byte[] b = new byte[0];
        try {
            if (!this.receiverEnabled && !writePending) {
                return b;
            }
            int lastLength = 0;
            int packetLengthRX = 0;
            byte[] tempB = new byte[0];
            //线开读取数据
            while (true) {
                // Spins until some data is buffered, leaving early only if the port disappears.
                do {
                    if (serialPort == null) {
                        PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                        return new byte[0];
                    }
                } while (this.readLength < 1);

                tempB = new byte[this.readLength];
                if (this.readLength > 0 && this.readLength != lastLength) {
                    System.arraycopy(this.readBuffer, 0, tempB, 0, this.readLength);
                }

                lastLength = this.readLength;
                if (lastLength > 3) {

                    // Both the live buffer and the snapshot must lack 'M' for the bytes to be
                    // treated as unframed data.
                    if (readBuffer[0] != 0x4D && tempB[0] != 0x4D) { // not the expected head data 'M'
                        b = new byte[this.readLength];
                        System.arraycopy(this.readBuffer, 0, b, 0, this.readLength);
                        break;
                    }

                    int tempA1 = readBuffer[2]; //Get length byte1
                    if (tempA1 < 0) {
                        tempA1 += 0x100;
                    }
                    int tempA2 = readBuffer[1];
                    packetLengthRX = (tempA1) + (tempA2 * 0x100) + 4;

                    if (packetLengthRX == lastLength) {
                        b = new byte[lastLength];
                        System.arraycopy(this.readBuffer, 0, b, 0, lastLength);
                        break;
                    } else if (packetLengthRX < lastLength) {
                        // bytes sending to test have something wrong
                        break;
                    }
                }

                if (timedOut == true) {
                    PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    return new byte[0];
                }
            }
        } catch (Exception e) {
            b = new byte[0];
            e.printStackTrace();
        }
        PosLog.warn("Read:" + ByteUtils.bytesToHex(b));
        return b;
    }

    /**
     * Stops the I/O manager before closing, then clears the shared port and the opened flag
     * whether or not close throws.
     */
    public final void closePort() {
        stopIoManager();
        try {
            if (serialPort != null) {
                serialPort.close();
            } else {
                opened = false;
            }

        } catch (IOException e) {

        }
        serialPort = null;
        opened = false;
    }


    /**
     * Signals the running manager by setting its state to STOPPING under the manager's own
     * monitor, then drops the reference so a later open() creates a fresh one.
     */
    public final void stopIoManager() {
        if (ioManager != null) {
            try {
                synchronized (ioManager) {
                    Log.i(SerialIoManager.TAG, "Stop requested");
                    ioManager.state = SerialIoManager.IoState.STOPPING;
                }
            } catch (Exception e) {

            }

            this.ioManager = null;

        }
    }

    @Override
    public boolean isReady() {
        return opened;
    }

    /**
     * Returns the current state if already open. Otherwise it needs both device and the static
     * serialPort to be set, opens a USB connection to the port's device, configures it and starts
     * reading.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean open() {
        PosLog.info("dsp open+++");
        if (opened) {
            return opened;
        }
        if (this.device != null) {
            boolean isGetPort = false;
            PosLog.debug("usbdevice 22======" + device);
            //打开usb 连接
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // The port must be supplied beforehand; this method never creates one.
            if (serialPort == null) {
                // 没有可用的端口
                throw new NullPointerException();
            }

            PosLog.debug("=====device:" + serialPort.getDriver().getDevice());

            //获取连接
            UsbDeviceConnection connection =
                    usbManager.openDevice(serialPort.getDriver().getDevice());

            //判断端口是否打开
            if (connection != null) {
                try {
                    //连接usb端口
                    serialPort.open(connection);
                    //设置传输率
                    serialPort.setParameters(115200, 8, 1, 0);
                    isGetPort = true;
                } catch (IOException e) {
                    PosLog.warn("OTG USB OPEN EXC e: " + e.getMessage());
                    //关闭端口
                    if (serialPort != null) {
                        try {
                            serialPort.close();
                        } catch (IOException e2) {
                            // Ignore.
                        }
                        serialPort = null;
                    }
                }
            } else {
                PosLog.info("Opening device failed===");
            }

            // A new manager starts only after a successful open, replacing any previous one.
            if (isGetPort) {
                stopIoManager();
                if (serialPort != null) {
                    PosLog.warn("Starting io manager ..");
                    ioManager = new SerialIoManager(serialPort, ioListener);
                    executor.submit(ioManager);
                }
            }
            //处理 port连接是否成功
            if (!isGetPort) {
                // A null connection or an open failure leaves opened false.
                return false;
            } else {
                opened = true;
                return true;
            }
        } else {
            PosLog.debug("usbdevice======" + device);
            opened = false;
            return false;
        }

    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setPath(String path) {
    }

    /**
     * Resets the fill level and zeroes indices 0 to 3, the header and length bytes the readers
     * inspect, so stale frame data is not matched again.
     */
    @Override
    public void onReceiveFailed() {
        readLength = 0;
        for (int i = 0; i < 4; i++) {
            this.readBuffer[i] = 0;
        }
    }

    /**
     * Sets timedOut first, so any read loop spinning on another thread exits before the port is
     * closed under lock.
     */
    @Override
    public void close2() {
        PosLog.warn("[VPosOTG] close()");
        //关闭接收任务
        timedOut = true;
        synchronized (lock) {
            //关闭端口
            closePort();
            opened = false;
        }
    }

    @Override
    public void release() {
        //关闭端口
        closePort();
    }

    /**
     * Chooses the framing by mode: 'D','P' frames while updating, raw-or-'M' frames in updateMode,
     * and strict 'M' frames otherwise. Any exception becomes an empty array.
     */
    @Override
    public byte[] readRaw() {
        try {
            if (updating) {
                PosLog.debug("Read:readUpdateResponse");
                return readPdResponse();
            } else if (updateMode) {
                PosLog.debug("Read:readUpdateResponse");
                return alternateReadMessage();
            } else {
                return readMessage();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Disables the receiver and clears the buffer before writing, so the reply lands at index 0.
     */
    @Override
    public void writeRaw(byte[] data) {
        setReceiver2(false);
        if (!TextUtils.isEmpty(ByteUtils.bytesToHex(data))) {
            PosLog.error("Write:" + ByteUtils.bytesToHex(data));
        }
        String reData = ByteUtils.bytesToHex(data);
        //清空readBuffer
        onReceiveFailed();
        // Stays false when there is no port, the write reports a negative result or it throws, so
        // readPdResponse will not wait for a reply.
        writePending = false;
        //write data to usb
        try {
            if (serialPort != null) {
                if (serialPort.write(ByteUtils.hexToBytes(reData),5000) < 0) {
                    writePending = false;
                } else {
                    writePending = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            writePending = false;
        }
    }

    /**
     * Receives data chunks from the SerialIoManager that open() starts and feeds readBuffer.
     */
    public final SerialIoManager.IoListener ioListener =
            new SerialIoManager.IoListener() {

                @Override
                public void onRunError(Exception e) {
                }

                @Override
                public void onNewData(final byte[] data) {

                    if (data == null) {
                        return;
                    }

                    try {
                        int totalLength = readBuffer.length;
                        // For example, with 10200 bytes buffered a 40-byte chunk reaches 10240, so
                        // the buffer is reset and that chunk is dropped too.
                        if (readLength + data.length >= totalLength) {
                            onReceiveFailed();
                            return;
                        } else if (readLength >= totalLength + 10) {
                            PosLog.info("ioListener >> onNewData >> readLength[" + readLength + "] >>");
                            readLength = 0;
                        } else if (data == null) {
                            return;
                        }

                        // Appends after the bytes already buffered and then publishes the new
                        // length through the volatile field.
                        System.arraycopy(data, 0, readBuffer, readLength, data.length);
                        readLength += data.length;

                        //异步处理
                        if (updating) {
                            PosLog.info("ioListener >> onNewData >> do read.");
                            asyncCtx.doRead();
                            // The flag clears after the first chunk triggers the asynchronous
                            // read, so later chunks skip this branch and readRaw stops choosing
                            // readPdResponse.
                            updating = false;
                        } else if (asyncCtx == null) {

                        } else if (receiverEnabled) {
                            PosLog.info("ioListener >> onNewData >> do doTrade.");
                            // Frame assembly runs on the listener's thread, once per chunk.
                            doTrade2();
                        }
                    } catch (Exception e) {
                        PosLog.info("Got a exception >> " + e.getMessage());
                        e.printStackTrace();
                        // Any error while buffering or dispatching drops the buffered data.
                        onReceiveFailed();
                    }
                }
            };
}
