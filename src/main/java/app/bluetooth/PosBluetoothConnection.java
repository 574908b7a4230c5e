/*
 * Opens, feeds and tears down a Bluetooth socket link to the device whose address was set through
 * setDeviceAddress, as a BaseDevice implementation. open can bond the device first, then starts a
 * ConnectThread and polls the shared ConnectState.status until it reports CONNECTED, after which a
 * ConnectedThread is started with a BluetoothEventHandler as its listener. That handler appends
 * incoming bytes to the shared 10240-byte buffer. The blocking read paths poll that buffer for a
 * complete frame: 'M'-headed frames in standard mode and 'D','P'-headed checksummed frames in
 * update mode. write empties the buffer before sending, so each reply is parsed from index 0, and
 * when the receiver flag is on the handler parses 'M' frames itself and forwards the decoded
 * request to the controller.
 */
package app.bluetooth;

import app.helpers.ViewUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.bluetooth.connection.ConnectState;
import app.bluetooth.connection.ConnectThread;
import app.bluetooth.connection.ConnectedThread;
import common.codec.ByteUtils;

public class PosBluetoothConnection extends BaseDevice {
    /**
     * Static, so the device last resolved by open stays visible to every instance.
     */
    public static BluetoothDevice lastDevice = null;
    /**
     * Sockets from successful opens; every teardown path closes each of them and then empties the
     * set.
     */
    public Set<BluetoothSocket> openSockets;
    /**
     * Target device address; an empty string means no target, and both open and resetConnection do
     * nothing without one.
     */
    public String address;
    /**
     * Outcome of the last writeString call; readUpdateResponse returns nothing unless it is true,
     * and readStandard also waits on it when the receiver flag is off.
     */
    public boolean writing;
    /**
     * Fixed receive buffer of 10240 bytes; new bytes land at index bufferLength, and frames are
     * always parsed from index 0.
     */
    public byte[] buffer;
    public int bufferLength;
    public ConnectedThread connectedThread;
    /**
     * Last frame decoded by the handler: a full copy, a one-byte marker for an overshooting
     * buffer, or an empty array on failure.
     */
    public byte[] result;
    public Object lock;
    public static PosBluetoothConnection instance;

    /**
     * Total frame size the handler decodes from header bytes 1 and 2, plus 4.
     */
    public int expectedLength;
    /**
     * Buffer length seen on the handler's previous call.
     */
    public int lastLength;


    /**
     * When true, write sends data in 128-byte pieces; the constructor turns it on.
     */
    public boolean chunkedWrite;
    /**
     * Set by the handler when the text of all buffered bytes equals expectedAddress, ignoring
     * case.
     */
    public boolean addressMatched;
    public String expectedAddress;
    /**
     * Static connection flag, set by open and cleared by close2 and by failed opens.
     */
    public static boolean connected;
    public ConnectThread connectThread;
    public ConnectedThread.ConnectionListener listener;

    public PosBluetoothConnection() {
        this.openSockets = new HashSet<>();
        this.address = "";
        this.writing = false;
        this.lock = new Object();
        ByteUtils.initialize();
        this.connectThread = null;
        this.listener = null;
        this.buffer = new byte[10240];
        this.bufferLength = 0;
        this.result = new byte[0];
        this.expectedLength = 0;
        this.lastLength = 0;
        this.chunkedWrite = true;

        // The receiver is created but never registered.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                    ConnectState.status = ConnectState.ConnectionStatus.CONNECTED;
                } else if ("ACTION_DATA_TO_GAME".equals(action)) {
                    PosLog.warn("ACTION_DATA_TO_GAME");
                }

            }
        };
        // The listener must exist before open, which hands it to each new ConnectedThread.
        this.listener = new BluetoothEventHandler();
    }

    /**
     * Tears down a live link only when both a non-empty address and a connected thread exist;
     * otherwise it does nothing. It stops the thread, marks status DISCONNECTED, closes each saved
     * socket and clears the address, with a 150 ms pause before and a 200 ms pause after.
     */
    public final void resetConnection() {
        if (this.address != null && !"".equals(this.address) && this.connectedThread != null) {
            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.connectedThread.running = false;
            this.connectedThread.cancel();
            ConnectState.status = ConnectState.ConnectionStatus.DISCONNECTED;
            this.connectedThread = null;
            Iterator<BluetoothSocket> iterator = this.openSockets.iterator();

            while (iterator.hasNext()) {
                BluetoothSocket s = iterator.next();
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Emptied after closing so the next open starts with no recorded sockets.
            this.openSockets.clear();
            // With the address cleared, a second call returns at once and open refuses until a new
            // address is set.
            this.address = "";

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Busy-waits for a whole update-mode frame in the buffer and returns it, or returns an empty
     * array. A frame has 'D' (68) and 'P' (80) at bytes 0 and 1 and a two-byte payload length at
     * bytes 4 and 5, decoded by ByteUtils.bytesToInt. Its total size is the payload plus 12 bytes,
     * and byte 11 holds the XOR of every other byte. The loop leaves with an empty array on
     * disconnect, on timedOut, on a bad header or on a checksum mismatch.
     */
    public final byte[] readUpdateResponse() {
        byte[] b = new byte[0];

        try {
            // Without a successful write no reply is expected, so it returns at once.
            if (!this.writing) {
                PosLog.debug("Read:!isWrite");
                return b;
            }

            int length = 0;
            byte[] head = new byte[2];

            while (true) {
                if (!this.isSocketConnected()) {
                    PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return b;
                }

                if (this.timedOut) {
                    return new byte[0];
                }

                int i;
                // Header bytes are only inspected once six bytes are present; until then length
                // stays 0.
                if (this.bufferLength >= 6) {
                    if (this.buffer[0] != 68) {
                        PosLog.debug("head[0] != 'D'" + this.buffer[0]);
                        return new byte[0];
                    }

                    if (this.buffer[1] != 80) {
                        PosLog.debug("head[1] != 'P'" + this.buffer[1]);
                        return new byte[0];
                    }

                    i = 0;

                    for (int j = 4; i < 2; ++j) {
                        if (this.timedOut) {
                            PosLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }

                        head[i] = this.buffer[j];
                        ++i;
                    }

                    length = ByteUtils.bytesToInt(head);
                }

                // While length is 0, a bare 12-byte frame counts as whole once 12 bytes are
                // buffered.
                if (this.bufferLength >= 13 || length == 0) {
                    // Example: a payload length of 3 gives a 15-byte frame, so the loop waits
                    // until bufferLength reaches 15; any bytes beyond that are left out of the
                    // copy.
                    if (this.bufferLength >= length + 12) {
                        byte[] data = new byte[length + 12];

                        for (i = 0; i < length + 12; ++i) {
                            data[i] = this.buffer[i];
                        }

                        PosLog.debug("Read: " + ByteUtils.toHexString(data));
                        byte crc = 0;

                        // Example: for a 15-byte frame the XOR of bytes 0 to 10 and 12 to 14 must
                        // equal byte 11.
                        for (i = 0; i < length + 12; ++i) {
                            if (i != 11) {
                                crc = (byte) (crc ^ data[i]);
                            }
                        }

                        PosLog.debug("crc: " + crc + ", check: " + data[11]);
                        // On a mismatch the bytes stay in the buffer; only a later write or failed
                        // receive empties it.
                        if (crc != data[11]) {
                            PosLog.debug("-------crc error------------- " + crc);
                            return new byte[0];
                        }

                        return data;
                    }
                }
            }
        } catch (Exception e) {
            PosLog.error("Read:" + e.toString());
            b = new byte[0];
            e.printStackTrace();
            return b;
        }
    }

    /**
     * Busy-waits for a whole standard-mode frame. Byte 0 is 'M' (77), byte 1 the high and byte 2
     * the unsigned low byte of the payload length, and the frame is the payload plus 4 bytes.
     * Returns the frame only when the buffer holds exactly that many bytes. Returns an empty array
     * when byte 0 is not 'M', when more bytes than the frame have arrived, on disconnect, on
     * timedOut or on an exception.
     */
    public final byte[] readStandard() {
        byte[] b = new byte[0];

        try {
            // With neither the receiver flag nor a successful write, no reply is awaited.
            if (!this.receiverEnabled && !this.writing) {
                return b;
            }

            int lastPacketLength = 0;

            while (true) {
                if (!this.isSocketConnected()) {
                    PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }

                int len = this.bufferLength;
                if (len > 0 && len != lastPacketLength) {
                    byte[] c = new byte[len];
                    System.arraycopy(this.buffer, 0, c, 0, len);
                }

                if (len > 3) {
                    if (this.buffer[0] != 77) {
                        break;
                    }

                    int l = 0;
                    // Java bytes are signed, so a low byte of 0x90 reads as -112 and is mapped
                    // back to 144.
                    if (this.buffer[2] < 0) {
                        l = 256 + this.buffer[2];
                    } else {
                        l = this.buffer[2];
                    }

                    // Example: bytes 1 and 2 of 0x00 and 0x90 give 144 + 0 + 4 = 148, so the frame
                    // is returned once bufferLength is 148.
                    int loadlen = l + this.buffer[1] * 256 + 4;
                    if (loadlen == len) {
                        b = new byte[len];
                        System.arraycopy(this.buffer, 0, b, 0, len);
                        break;
                    }

                    // An overshooting buffer ends the loop with b still empty.
                    if (loadlen < len) {
                        break;
                    }
                }

                if (this.timedOut) {
                    PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    return new byte[0];
                }

                lastPacketLength = len;
            }
        } catch (Exception e) {
            b = new byte[0];
            e.printStackTrace();
        }

        PosLog.warn("Read:" + ByteUtils.toHexString(b));
        return b;
    }

    /**
     * Reads the shared ConnectState.status, which open, the teardown methods and the constructor's
     * receiver write.
     */
    public boolean isSocketConnected() {
        return ConnectState.status == ConnectState.ConnectionStatus.CONNECTED;
    }

    /**
     * Converts the hex text to bytes and writes them to the connected thread's output stream.
     * writing is cleared first and set only after the write completes, so it reports this call's
     * outcome: false for empty text, for no connected thread, or after an IOException.
     */
    public final boolean writeString(String data) {
        this.writing = false;
        if (data.length() > 0) {
            if (this.connectedThread != null) {
                byte[] buffer = ByteUtils.hexToBytes(data);

                try {
                    this.connectedThread.outputStream.write(buffer);
                    this.writing = true;
                } catch (IOException e) {
                    // write errors are ignored
                }
            }
        }

        return this.writing;
    }

    @Override
    public boolean isReady() {
        return ConnectState.status == ConnectState.ConnectionStatus.CONNECTED;
    }

    @Override
    public String getPath() {
        return this.address;
    }

    /**
     * Returns true at once if already connected. Otherwise it resolves the device and bonds it
     * first when retryEnabled is set. It then starts a ConnectThread and polls status until
     * CONNECTED, CONNECTED_FAIL, timedOut or the pass limit. It returns false when the adapter is
     * off, no address is set, pairing fails or no link is made; a failed attempt runs
     * resetConnection and drops the connect thread.
     */
    @Override
    public boolean open() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            return false;
        }

        if (this.address == null || "".equals(this.address)) {
            return false;
        }
        if (ConnectState.status == ConnectState.ConnectionStatus.CONNECTED) {
            connected = true;
            return true;
        }
        // Sockets from earlier attempts are forgotten, and a previous close2 is undone so the wait
        // loop below does not quit at once.
        this.openSockets.clear();
        this.timedOut = false;

        BluetoothDevice device = adapter.getRemoteDevice(this.address);
        lastDevice = device;

        boolean bondSuccess = true;
        if (this.retryEnabled) {
            PosLog.debug("isAutoBondBeforeConnect");
            // When flagK is above 1 and flagJ is non-zero, a bonded device (state 12, BOND_BONDED)
            // is unbonded if flagM is set, followed by a 2 s pause.
            if (this.flagK > 1 && this.flagJ != 0) {
                PosLog.debug("conect bluetooth: " + this.flagK + " ,: " + this.flagJ);
                if (device.getBondState() == 12) {
                    if (this.flagM) {
                        ByteUtils.removeBond(device);
                    }

                    PosLog.debug("removebond+++++BluetoothDevice");
                }

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                // These device models skip the bonding loop, which leaves bondSuccess true.
                if (!Build.MODEL.equals("HUAWEI D2-6070") && !Build.MODEL.equals("Lenovo A798t")) {
                    PosLog.debug("VPosBluetoothbondtime====" + this.timeoutSeconds);
                    if (Build.MODEL.equals("BL-915441") && Build.BRAND.equals("BL-915441")
                            && device.getBondState() == 12) {
                        ByteUtils.removeBond(device);
                        PosLog.info("+++++BluetoothDevice");
                    }

                    boolean bResult = true;
                    int timeout = 0;
                    boolean found = false;
                    boolean started = false;

                    // Up to 120 passes: BOND_BONDED (12) ends with success, BOND_BONDING (11)
                    // waits 500 ms per pass, and BOND_NONE (10) starts a bond once. Seeing
                    // BOND_NONE again after that start means the bond failed. At 500 ms per
                    // waiting pass the loop can run for about a minute.
                    while (timeout < 120 && !found) {
                        if (device.getBondState() == 12) {
                            PosLog.debug("VPosBluetoothdevice bonded.");
                            started = false;
                            found = true;
                        } else if (device.getBondState() == 11) {
                            try {
                                PosLog.debug("VPosBluetoothbonding ...");
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (device.getBondState() == 10) {
                            try {
                                if (started) {
                                    PosLog.debug("VPosBluetoothbond failed");
                                    break;
                                }

                                PosLog.debug("VPosBluetoothstart bond device");
                                ByteUtils.createBond(device);

                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                started = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ++timeout;
                    }

                    if (!found) {
                        bResult = false;
                    }

                    bondSuccess = bResult;
                }
            } catch (Exception e) {
                // a failure while bonding counts as paired
            }

            PosLog.info("pair status:" + bondSuccess);
            // Any pairing failure ends open with false.
            if (!bondSuccess && this.flagK != 1) {
                PosLog.info("pair fail");
                return false;
            }
            if (!bondSuccess) {
                PosLog.info("pair fail");
                return false;
            }
        }

        PosLog.info("开始链接 +++++++++++++++++++++++");
        // CONNECTING is set before the thread starts so the loop below cannot act on a stale
        // CONNECTED_FAIL from an earlier attempt.
        ConnectState.status = ConnectState.ConnectionStatus.CONNECTING;
        this.connectThread = new ConnectThread(device);

        this.connectThread.start();

        int second = 0;
        while (true) {
           // Only CONNECTED passes this test; the socket is taken from the static
           // ConnectThread.socket.
           if (ConnectState.status != ConnectState.ConnectionStatus.NOCONNECT && ConnectState.status == ConnectState.ConnectionStatus.CONNECTED) {

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PosLog.info("开启线程查询pos状态");
                this.connectedThread = new ConnectedThread(ConnectThread.socket, this.listener);
                this.connectedThread.running = true;
                this.connectedThread.start();
                connected = true;
                // Recorded so resetConnection and disconnect can close it later.
                this.openSockets.add(ConnectThread.socket);
                break;
            }

            if (ConnectState.status != ConnectState.ConnectionStatus.CONNECTED_FAIL) {
                if (this.timedOut) {
                    connected = false;
                    break;
                }

                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each pass sleeps at least 1 ms, and the limit is timeoutSeconds times 10000
                // passes; for example, timeoutSeconds 3 allows 30000 passes.
                if (second++ < this.timeoutSeconds * 10 * 1000) {
                    continue;
                }

                connected = false;
                PosLog.info("时间超出连接");
                break;
            }

            // Reached when status is CONNECTED_FAIL.
            PosLog.debug("open false+++");
            connected = false;
            break;
        }

        // A failed attempt tears down whatever link is recorded.
        if (!connected) {
            this.resetConnection();
            this.connectThread = null;
        }

        return connected;
    }

    @Override
    public void onReceiveFailed() {
        this.bufferLength = 0;
        for (int i = 0; i < 4; ++i) {
            this.buffer[i] = 0;
        }
    }

    @Override
    public void close2() {
        PosLog.warn("[VPosBluetooth] close()");
        this.timedOut = true;
        if (connected) {
            synchronized (this.lock) {
               connected = false;
            }
        }
    }

    @Override
    public void release() {
        // close2 runs first so any waiting loops stop before the link is torn down.
        this.close2();
        resetConnection();
    }

    @Override
    public void disconnect(String path) {
        if (this.connectedThread != null) {
            this.connectedThread.running = false;
            this.connectedThread.cancel();
            for (BluetoothSocket socket : this.openSockets) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.openSockets.clear();
            this.address = "";
            ConnectState.status = ConnectState.ConnectionStatus.DISCONNECTED;
        }
    }

    @Override
    public void setDeviceAddress(String address) {
        PosLog.debug("[VPosBluetooth--]" + address);
        if (address != null && !"".equals(address)) {
            PosLog.warn("[VPosBluetooth]------address is" + address);
            this.address = address;
        } else {
            PosLog.warn("[VPosBluetooth-]------address is null");
            close2();
            connected = false;
            // resetConnection runs while the old address is still set, because it does nothing
            // once the address is empty.
            resetConnection();
            this.address = "";
        }
    }

    @Override
    public byte[] read() {
        try {
            if (this.updateMode) {
                PosLog.debug("Read:readUpdateResponse");
                return readUpdateResponse();
            }
            PosLog.debug("Read:read");
            return readStandard();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Override
    public void write(byte[] data) {
        onReceiveFailed();
        setReceiver2(false);
        if (!TextUtils.isEmpty(ByteUtils.toHexString(data))) {
            PosLog.error("Write:" + ByteUtils.toHexString(data));
        }
        if (!this.chunkedWrite) {
            writeString(ByteUtils.toHexString(data));
        } else {
            int length = data.length;
            if (length != 0) {
                // send in 128 byte chunks, then the remainder
                int chunks = length / 128;
                int offset = 0;
                // Example: 300 bytes give 2 full pieces covering 256 bytes, then a 44-byte
                // remainder; an empty array sends nothing.
                while (chunks-- != 0) {
                    byte[] chunk = new byte[128];
                    System.arraycopy(data, offset, chunk, 0, 128);
                    // A failed piece ends the send, and the remainder is not sent.
                    if (!writeString(ByteUtils.toHexString(chunk))) {
                        return;
                    }
                    length -= 128;
                    offset += 128;
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (length != 0) {
                    byte[] rest = new byte[length];
                    System.arraycopy(data, offset, rest, 0, length);
                    writeString(ByteUtils.toHexString(rest));
                }
                return;
            }
        }
    }

    /**
     * Listener handed to each ConnectedThread; it appends received bytes to the outer buffer and
     * reports connection-state changes to the controller.
     */
    public class BluetoothEventHandler implements ConnectedThread.ConnectionListener {

        @Override
        public void onDataReceived(byte[] buffer, int numBytes) {
            if (numBytes + PosBluetoothConnection.this.bufferLength <= 10240) {
                System.arraycopy(buffer, 0, PosBluetoothConnection.this.buffer, PosBluetoothConnection.this.bufferLength, numBytes);
                byte target = buffer[0];
                PosLog.debug("km cesh" + (target) + (PosBluetoothConnection.this.buffer[PosBluetoothConnection.this.bufferLength]));
                PosBluetoothConnection.this.bufferLength += numBytes;
                if (!TextUtils.isEmpty(PosBluetoothConnection.this.expectedAddress)) {
                    String cuurenctAddress = ByteUtils.bytesToString(PosBluetoothConnection.this.buffer, PosBluetoothConnection.this.bufferLength);
                    PosBluetoothConnection.this.addressMatched = cuurenctAddress.toUpperCase().equals(PosBluetoothConnection.this.expectedAddress.toUpperCase());
                }
                byte[] data = new byte[numBytes];
                System.arraycopy(buffer, 0, data, 0, numBytes);
                PosLog.debug("MESSAGE_READ>>" + numBytes + ", " + ByteUtils.toHexString(data) + " isReceiver " + PosBluetoothConnection.this.receiverEnabled);

                if (PosBluetoothConnection.this.receiverEnabled == true) {
                    byte[] b = null;
                    byte[] c = null;

                    // Incoming data undoes an earlier timeout before parsing.
                    PosBluetoothConnection.this.timedOut = false;

                    readPacket:
                    {
                        try {
                            if (!PosBluetoothConnection.this.isSocketConnected()) {
                                PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                                // Leaving here keeps b null, which is handled below as a failed
                                // receive.
                                break readPacket;
                            }

                            int len = PosBluetoothConnection.this.bufferLength;
                            if (len > 0 && len != PosBluetoothConnection.this.lastLength) {
                                c = new byte[len];
                                System.arraycopy(PosBluetoothConnection.this.buffer, 0, c, 0, len);
                            }

                            PosBluetoothConnection.this.lastLength = len;
                            // Four bytes or fewer, or a frame still incomplete, returns early so
                            // later data can complete it.
                            if (len > 3) {
                                PosLog.info("部分数据判断");
                                if (PosBluetoothConnection.this.buffer[0] != 77) {
                                    b = new byte[0];
                                    break readPacket;
                                }

                                PosBluetoothConnection.this.expectedLength = PosBluetoothConnection.this.buffer[2];
                                PosLog.info("应该读取的数据长度" + PosBluetoothConnection.this.expectedLength);
                                if (PosBluetoothConnection.this.expectedLength < 0) {
                                    PosBluetoothConnection.this.expectedLength += 256;
                                }

                                // Example: header bytes 0x4D 0x00 0x10 give 16 + 0 + 4 = 20, so a
                                // 20-byte buffer is copied as the frame.
                                PosBluetoothConnection.this.expectedLength = PosBluetoothConnection.this.expectedLength + PosBluetoothConnection.this.buffer[1] * 256 + 4;
                                if (PosBluetoothConnection.this.expectedLength == len) {
                                    PosBluetoothConnection.this.result = new byte[len];
                                    System.arraycopy(PosBluetoothConnection.this.buffer, 0, PosBluetoothConnection.this.result, 0, len);
                                } else if (PosBluetoothConnection.this.expectedLength < len) {
                                    // A one-byte result marks an overshooting buffer, which is
                                    // handled below as a failed receive.
                                    PosBluetoothConnection.this.result = new byte[1];
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }

                            if (PosBluetoothConnection.this.timedOut) {
                                PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                                PosBluetoothConnection.this.result = new byte[0];
                            }
                        } catch (Exception e) {
                            PosLog.info("异常返回数据位0");
                            PosBluetoothConnection.this.result = new byte[0];
                            e.printStackTrace();
                        }

                        b = PosBluetoothConnection.this.result;
                    }

                    // Null, empty and one-byte results all reset the buffer through
                    // onReceiveFailed, so the next frame starts at index 0.
                    if (b == null) {
                        PosLog.debug("没有连接");
                        PosBluetoothConnection.this.onReceiveFailed();
                    } else {
                        if (b.length == 0) {
                            PosLog.debug("b.length == 0");
                            PosBluetoothConnection.this.onReceiveFailed();
                        } else {
                            if (b.length == 1) {
                                PosLog.debug("b.length ==1");
                                PosBluetoothConnection.this.onReceiveFailed();
                            } else {
                                // The receiver is switched off while the frame is handled and is
                                // switched back on only when parsePacket gives a response longer
                                // than 3 bytes.
                                PosBluetoothConnection.this.setReceiver2(false);
                                PosLog.error("doTrade()setReceiver(false);");
                                ApduResponse response = PosBluetoothConnection.this.parsePacket(b);
                                // In the parsed response, index 2 is mod and index 3 the amount
                                // length, followed by the amount text, a one-byte hcfBinHex length
                                // and those bytes.
                                if (response != null && !response.isEmpty() && response.getLength() > 3) {
                                    byte cmdId = response.getCommandCode();
                                    int mod = ByteUtils.bytesToInt(response.getSlice(2, 1));
                                    int amountLen = ByteUtils.bytesToInt(response.getSlice(3, 1));
                                    String amount = "";
                                    String hcfBinHex = "";
                                    // Example: amountLen 3 puts the amount at bytes 4 to 6, its
                                    // length byte at 7 and the hcfBinHex bytes from 8; the checks
                                    // leave amount or hcfBinHex empty when those bytes would lie
                                    // past the response.
                                    int binLenOffset = 4 + amountLen;
                                    if (amountLen >= 0 && binLenOffset < response.getLength()) {
                                        amount = new String(response.getSlice(4, amountLen));
                                        int binLen = ByteUtils.bytesToInt(response.getSlice(binLenOffset, 1));
                                        if (binLen >= 0 && binLenOffset + 1 + binLen <= response.getLength()) {
                                            hcfBinHex = ByteUtils.toHexString(response.getSlice(binLenOffset + 1, binLen));
                                        }
                                    }
                                    PosLog.debug("mod:" + mod);
                                    PosLog.debug("commandID:" + cmdId);
                                    if (PosBluetoothConnection.this.controller != null) {
                                        // Command 51 reports a cancelled trade, posts a
                                        // ReaderCheckTask and resets trade state; command 40 posts
                                        // a CANCEL transaction result; every other command goes to
                                        // handleDeviceRequest.
                                        if (cmdId == 51) {
                                            PosBluetoothConnection.this.controller.logCallback("onTradeCancelled");
                                            PosBluetoothConnection.this.controller.handler.post(new ReaderCheckTask(PosBluetoothConnection.this.controller));
                                            PosBluetoothConnection.this.controller.resetTradeState();
                                        } else if (cmdId == 40) {
                                            PosController.TransactionResult retStr = PosController.TransactionResult.CANCEL;
                                            PosBluetoothConnection.this.controller.logCallback("onRequestTransactionResult");
                                            PosViewUtils.postTransactionResult(PosBluetoothConnection.this.controller, retStr, PosBluetoothConnection.this.controller.handler);
                                        } else {
                                            PosBluetoothConnection.this.controller.handleDeviceRequest(mod, amount, hcfBinHex);
                                        }
                                    }

                                    PosLog.debug(ViewUtils.newBuilderWith("MESSAGE_READ:").append(ByteUtils.toHexString(b)).toString());
                                    PosBluetoothConnection.this.setReceiver2(true);
                                }
                            }
                        }
                    }
                }

                return;
            }
        }

        @Override
        public void onConnectionStateChanged(ConnectState.ConnectionStatus state) {
            PosLog.debug("isConnectedState>>" + state);
            if (state == ConnectState.ConnectionStatus.CONNECTED_FAIL && PosBluetoothConnection.this.controller != null) {
                PosBluetoothConnection.this.controller.onConnectFailed();
            }
        }

    }

}
