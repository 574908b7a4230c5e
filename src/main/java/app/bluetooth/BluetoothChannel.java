/*
 * Connects to a remote Bluetooth device by address, bonding with it first when retries are
 * enabled. It then starts a ConnectThread and polls the shared ConnectState until the connection
 * succeeds, fails or times out. Once connected, a ConnectedThread feeds incoming bytes to
 * ConnectionCallback, which appends them to one shared receive buffer. Either the callback parses
 * 'M'-framed packets and passes their fields to the controller, or readMessage and
 * readUpdateResponse poll the same buffer from the caller's thread. writeRaw clears that buffer
 * before sending, so each write must come before the read of its reply. The timedOut and connected
 * flags, together with the static ConnectState and ConnectThread.socket, coordinate these threads.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.bluetooth.connection.ConnectState;
import app.bluetooth.connection.ConnectState.BluetoothConnectState;
import app.bluetooth.connection.ConnectThread;
import app.bluetooth.connection.ConnectedThread;
import common.codec.ByteUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps connection state in the static ConnectState rather than in the instance, so isReady,
 * isConnected and open see whatever state the connect and connected threads last wrote.
 */
public class BluetoothChannel extends BaseDevice {

    public static BluetoothChannel instance;

    public BluetoothChannel() {
        ByteUtils.init();
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                    ConnectState.state = BluetoothConnectState.CONNECTED;
                } else if ("ACTION_DATA_TO_GAME".equals(action)) {
                    PosLog.warn("ACTION_DATA_TO_GAME");
                }
            }
        };
        // open passes this listener to each new ConnectedThread, so it must exist before open is
        // first called.
        listener = new ConnectionCallback();
    }

    public ConnectThread connectThread = null;
    public ConnectedThread connectedThread;
    public ConnectedThread.ConnectionListener listener = null;
    /**
     * Holds the socket of each successful open; disconnect and onMessage close every entry and
     * then clear the set.
     */
    public Set<BluetoothSocket> sockets = new HashSet<>();
    /**
     * Static, so the flag is shared by all instances; open sets it, and close2 and setPath clear
     * it.
     */
    public static boolean connected;
    public String address = "";

    /**
     * Holds the outcome of the most recent writeChunk only; readUpdateResponse returns empty
     * unless it is true.
     */
    public boolean writing = false;

    /**
     * Guards only the reset of connected in close2.
     */
    public Object lock = new Object();

    /**
     * Received bytes always start at offset 0 and are appended by onDataReceived; a chunk that
     * would pass 10240 bytes is dropped whole.
     */
    public byte[] buffer = new byte[10240];
    /**
     * Volatile because the receive thread writes it while reader loops on other threads poll it
     * without locking.
     */
    public volatile int bufferLength = 0;
    /**
     * Expected 'M' frame length, worked out by the callback from header bytes 1 and 2 plus 4 bytes
     * of overhead.
     */
    public int packetLength = 0;
    public int lastLength = 0;
    public byte[] result = new byte[0];
    /**
     * When true, writeRaw sends data in 128-byte pieces with pauses between them instead of one
     * write.
     */
    public boolean chunkedWrite = true;

    @Override
    public boolean isReady() {
        return ConnectState.state == BluetoothConnectState.CONNECTED;
    }


    @Override
    public String getPath() {
        return address;
    }

    @Override
    public boolean open() {

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }
        if (this.address == null || "".equals(address)) {
            return false;
        }
        if (ConnectState.state == BluetoothConnectState.CONNECTED) {
            connected = true;
            return true;
        }


        // Stale sockets are dropped from the set, not closed, before a new attempt.
        sockets.clear();

        // Cleared so that a later close2 can abort the wait loop below.
        timedOut = false;
        // Get the BLuetoothDevice object from the Address
        BluetoothDevice btDev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
        // Bonding runs for at most 120 passes. Each pass spent bonding, or starting a bond, sleeps
        // 500 ms, so the whole loop is bounded near 60 seconds. A BOND_NONE state seen after a
        // bond was started counts as failure and ends the loop, but the connection is still
        // attempted.
        if (retryEnabled) {
            try {
                // These models are connected without bonding first
                if (!Build.MODEL.equals("HUAWEI D2-6070") && !Build.MODEL.equals("Lenovo A798t")) {
                    PosLog.debug("VPosBluetoothbondtime====" + timeoutSeconds);
                    boolean haveBondDevice = false;
                    boolean startBond = false;
                    int timeOut = 0;
                    // 12 * 10 = 120 passes at most.
                    while (timeOut < 12 * 10 && !haveBondDevice) {
                        if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) {
                            PosLog.debug("VPosBluetoothdevice bonded.");
                            haveBondDevice = true;
                            startBond = false;
                        } else if (btDev.getBondState() == BluetoothDevice.BOND_BONDING) {
                            try {
                                PosLog.debug("VPosBluetoothbonding ...");
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
                            try {
                                if (startBond) {
                                    PosLog.debug("VPosBluetoothbond failed");
                                    break;
                                }
                                PosLog.debug("VPosBluetoothstart bond device");
                                ByteUtils.createBond(btDev);
                                startBond = true;
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        timeOut++;
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // CONNECTING is set before the thread starts, so the loop below waits for that thread to
        // move the state to CONNECTED or CONNECTED_FAIL.
        ConnectState.state = BluetoothConnectState.CONNECTING;
        connectThread = new ConnectThread(btDev);
        connectThread.start();

        // Poll the connection state until connected, failed, quit or about 20000 polls have passed
        int i = 0;
        while (true) {
            // While the state is CONNECTING it matches neither branch, so control falls through to
            // the timeout checks.
            if (ConnectState.state != BluetoothConnectState.NOCONNECT) {
                PosLog.warn("!!!!!!!!BluetoothConnectState.NOCONNECT");
                if (ConnectState.state == BluetoothConnectState.CONNECTED) {
                    try {
                        // A short pause before the static socket published by ConnectThread is
                        // handed to the data thread.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connectedThread = new ConnectedThread(ConnectThread.socket, listener);
                    // running must be true before start so the data thread's loop runs from its
                    // first pass.
                    connectedThread.running = true;
                    connectedThread.start();
                    connected = true;
                    sockets.add(ConnectThread.socket);
                    break;
                } else if (ConnectState.state == BluetoothConnectState.CONNECTED_FAIL) {
                    PosLog.debug("open false");
                    connected = false;
                    break;
                }
            }
            // close2 sets timedOut from another thread to abandon the wait.
            if (timedOut) {
                connected = false;
                break;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Each pass sleeps at least 1 ms, so 20 * 1000 = 20000 passes give a floor of about 20
            // seconds before giving up.
            if (i < 20 * 1000) {
                i++;
            } else {
                connected = false;
                break;
            }
        }

        if (!connected) {
            // disconnect acts only when a ConnectedThread exists and an address is set.
            disconnect();
            connectThread = null;
        }
        return connected;
    }

    public boolean isConnected() {
        return ConnectState.state == BluetoothConnectState.CONNECTED;
    }

    @Override
    public void onReceiveFailed() {
        // Clearing the first four bytes matters because readUpdateResponse spins while buffer[0]
        // is 0, and neither reader must mistake an old header for a new packet.
        bufferLength = 0;

        for (int i = 0; i < 4; i++) {
            buffer[i] = 0;
        }
        return;
    }

    @Override
    public void close2() {
        PosLog.warn("[VPosBluetooth_2mode] close()");
        // Setting timedOut makes the wait loop in open and both read loops return empty.
        timedOut = true;

        if (connected) {
            synchronized (lock) {
                connected = false;
            }
        }
    }

    public final void disconnect() {
        // Needs a non-empty address and a live data thread, otherwise nothing happens. Clearing
        // the address means open returns false until setPath supplies a new one.
        if (address != null && !"".equals(address) && connectedThread != null) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectedThread.running = false;
            connectedThread.cancel();
            ConnectState.state = BluetoothConnectState.DISCONNECTED;
            connectedThread = null;
            Iterator it = sockets.iterator();
            while (it.hasNext()) {
                BluetoothSocket s = (BluetoothSocket) it.next();
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            sockets.clear();
            address = "";
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // close2 runs first so any polling loop stops before the thread and sockets are torn down.
        close2();
        disconnect();
    }

    /**
     * Returns false for an empty string, when no data thread exists or when the write throws.
     * connectedThread is copied into a local so a concurrent teardown that sets the field to null
     * cannot break the null check.
     */
    public final boolean writeChunk(String m) {
        writing = false;
        if (m.length() > 0) {
            ConnectedThread r = connectedThread;
            if (r != null) {
                byte[] b = ByteUtils.hexToBytes(m);
                try {
                    r.outputStream.write(b);
                    writing = true;
                } catch (IOException ignore) {
                }
            }
        }
        return writing;
    }

    @Override
    public void writeRaw(byte[] b) {
        // The buffer is reset and the receiver switched off before sending, so the reply lands at
        // offset 0 and is not handled as a leftover.
        onReceiveFailed();
        setReceiver2(false);
        int bLen = b.length;
        PosLog.error("Write:" + ByteUtils.toHex(b));

        if (chunkedWrite) {

            // 1024 / 8 = 128 bytes per chunk. For example, 300 bytes gives packageCount 2: two
            // writes of 128 bytes with 20 ms pauses between them, then one write of the remaining
            // 44 bytes.
            int packageSize = 1024 / 8;
            if (bLen == 0) {
                return;
            }
            int packageCount = bLen / packageSize;
            byte[] sData = new byte[packageSize];
            int offset = 0;
            while (packageCount-- != 0) {
                System.arraycopy(b, offset, sData, 0, packageSize);
                String m = ByteUtils.toHex(sData);
                // The first failed chunk ends the send, and later chunks are never written.
                if (!writeChunk(m)) {
                    return;
                }
                offset += packageSize;
                bLen -= packageSize;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (bLen != 0) {
                sData = new byte[bLen];
                System.arraycopy(b, offset, sData, 0, bLen);
                String m = ByteUtils.toHex(sData);
                // The result is not checked, but writeChunk still records it in writing.
                writeChunk(m);
            }

        } else {
            String m = ByteUtils.toHex(b);
            writeChunk(m);
        }
    }

    @Override
    public byte[] readRaw() {
        try {
            // The updating flag selects the 'DP'-framed reader instead of the 'M'-framed one.
            if (updating) {
                PosLog.debug("Read:readUpdateResponse");
                return readUpdateResponse();
            } else {
                return readMessage();
            }
        } catch (Exception e) {
            // Any exception from either reader becomes an empty array.
            return new byte[]{};
        }
    }

    /**
     * Busy-waits for a frame made of 'D' and 'P' at bytes 0 and 1, a two-byte body length at bytes
     * 4 and 5, and 12 bytes of overhead that include a check byte at index 11. It returns empty on
     * timeout, a bad header or a check mismatch.
     */
    public final byte[] readUpdateResponse() {
        byte[] result = new byte[]{};

        try {
            if (!writing) {
                PosLog.debug("Read:!isWrite");
                return result;
            }
            byte[] head = new byte[2];
            int packageLen;
            packageLen = 0;
            // Busy-waits until the receive callback has filled in a complete packet
            while (isConnected()) {

                if (timedOut) {
                    return new byte[0];
                }
                // onReceiveFailed zeroes byte 0, so a zero here means no reply has arrived since
                // the last write.
                if (buffer[0] == 0) {
                    continue;
                }
                // The length can be read only once six bytes, the full header, are present.
                if (bufferLength >= 6) {
                    if (buffer[0] != (byte) 'D') {
                        PosLog.debug("head[0] != 'D'" + buffer[0]);
                        return new byte[0];
                    }
                    if (buffer[1] != (byte) 'P') {
                        PosLog.debug("head[1] != 'P'" + buffer[1]);
                        return new byte[0];
                    }

                    int i = 4;
                    for (int k = 0; k < 2; k++) {
                        if (timedOut) {
                            PosLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }
                        head[k] = (buffer[i + k]);
                    }
                    packageLen = ByteUtils.bytesToInt(head);
                }

                // While the header is incomplete, packageLen is 0 and the inner test needs 12
                // bytes, which fails with fewer than 6. A body length of 5 waits for 17 bytes.
                if (bufferLength >= 13 || packageLen == 0) {
                    if (bufferLength >= packageLen + 12) {
                        result = new byte[packageLen + 12];
                        System.arraycopy(buffer, 0, result, 0, packageLen + 12);
                        PosLog.debug("Read: " + ByteUtils.toHex(result));
                        byte crc = 0;
                        // The check byte must equal the XOR of every other byte in the frame, with
                        // index 11 itself skipped.
                        for (int i = 0; i < packageLen + 12; i++) {
                            if (i != 11) {
                                crc ^= result[i];
                            }
                        }
                        PosLog.debug("crc: " + crc + ", check: " + result[11]);
                        if (crc != result[11]) {
                            PosLog.debug("-------crc error------------- " + crc);
                            return new byte[]{};
                        }
                        return result;
                    }

                }
            }
            // Reached when the connection drops mid-wait; the empty result is returned.
            PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
        } catch (Exception e) {
            String msg = "Read:" + e.toString();
            PosLog.error(msg);
            result = new byte[]{};
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Polls for an 'M' frame whose total length is byte1 * 256 + unsigned byte2 + 4. For example,
     * byte1 0 and byte2 0xC8 (read as -56, then +256 = 200) give 204. It returns the frame only
     * when exactly that many bytes are buffered.
     */
    public final byte[] readMessage() {
        byte[] b = new byte[0];
        try {
            // Returns empty unless the receiver is enabled or the last write succeeded.
            if (!receiverEnabled && !writing) {
                return b;
            }
            int len = 0;
            for (; ; ) {
                if (!isConnected()) {
                    PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                    return new byte[0];
                }
                int clen = bufferLength;
                if (clen > 0 && clen != len) {
                    byte[] bytesNew = new byte[clen];
                    System.arraycopy(buffer, 0, bytesNew, 0, clen);
                }
                len = clen;

                // At least four bytes are needed before the header can be judged.
                if (len > 3) {
                    if (buffer[0] == 'M') {
                        int i = buffer[2];
                        if (i < 0) {
                            i += 256;
                        }
                        int pLen = buffer[1] * 256 + i + 4;
                        // An exact match copies the frame. More bytes than the header claims, or a
                        // first byte that is not 'M', ends the loop with an empty result.
                        if (pLen == len) {
                            //包长度及包内的数据长度数据长度相等
                            b = new byte[len];
                            final int finalLen = len;
                            System.arraycopy(buffer, 0, b, 0, finalLen);
                            break;
                        } else if (pLen < len) {
                            //接收的数据大于包本应有的长度
                            break;
                        }
                    } else {
                        //包头不符合规定
                        break;
                    }
                }
                // close2 ends the wait through timedOut.
                if (timedOut) {
                    PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                    return new byte[0];
                }
            }

        } catch (Exception e) {
            b = new byte[0];
            e.printStackTrace();
        }
        PosLog.warn("Read:" + ByteUtils.toHex(b));
        return b;
    }

    @Override
    public void setPath(String address) {
        PosLog.debug("[VPosBluetooth_2mode--]" + address);
        if (address != null && !"".equals(address)) {
            PosLog.warn("[VPosBluetooth_2mode--]------address is" + address);
            this.address = address;
        } else {
            PosLog.warn("[VPosBluetooth_2mode--]------address is null");
            close2();
            connected = false;
            disconnect();
            this.address = "";
        }
    }

    @Override
    public void onMessage(String message) {
        if (connectedThread != null) {
            connectedThread.running = false;
            connectedThread.cancel();
            Iterator it = sockets.iterator();
            while (it.hasNext()) {
                BluetoothSocket s = (BluetoothSocket) it.next();
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            sockets.clear();
            address = "";
            ConnectState.state = BluetoothConnectState.DISCONNECTED;
        }
    }

    /**
     * Runs on the data thread, concurrently with callers of open, write and read.
     */
    public class ConnectionCallback implements ConnectedThread.ConnectionListener {
        @Override
        public void onStateChanged(BluetoothConnectState state) {
            // Only CONNECTED_FAIL is passed on to the controller; other states are ignored here.
            if (state == BluetoothConnectState.CONNECTED_FAIL) {
                PosController con = controller;
                if (con != null) {
                    con.notifyConnectFailed();
                }
            }
        }

        @Override
        public void onDataReceived(byte[] data, int byteCount) {

            // On overflow the chunk is discarded and bufferLength stays the same.
            if (bufferLength + byteCount <= 10240) {

                System.arraycopy(data, 0, buffer, bufferLength, byteCount);
                bufferLength += byteCount;

                byte[] msgByte = new byte[byteCount];
                System.arraycopy(data, 0, msgByte, 0, byteCount);

                PosLog.debug("MESSAGE_READ>>" + byteCount + ", " + ByteUtils.toHex(msgByte));

                // With the receiver disabled, bytes simply accumulate for readMessage or
                // readUpdateResponse to pick up.
                if (receiverEnabled) {

                    byte[] b = null;
                    boolean notConnected = false;
                    timedOut = false;
                    try {
                        if (!isConnected()) {
                            PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
                            notConnected = true;
                        } else {
                            int len = bufferLength;
                            if (len > 0 && len != lastLength) {
                                byte[] bytesNew = new byte[len];
                                System.arraycopy(buffer, 0, bytesNew, 0, len);
                            }
                            lastLength = len;

                            // b reports the outcome: the full frame when complete, a one-byte
                            // marker when more bytes arrived than the header claims, empty for a
                            // bad first byte, and null when the frame is still incomplete.
                            if (len > 3) {
                                if (buffer[0] == 'M') {
                                    packetLength = buffer[2];
                                    if (buffer[2] < 0)
                                        packetLength += 256;

                                    packetLength += 256 * buffer[1];
                                    packetLength += 4;

                                    if (packetLength == len) {
                                        //包长度及包内的数据长度数据长度相等
                                        result = new byte[len];
                                        System.arraycopy(buffer, 0, result, 0, len);
                                        b = result;
                                    } else if (packetLength < len) {
                                        b = new byte[1];
                                    }
                                } else {
                                    b = new byte[0];
                                }
                            }

                            if (b == null && timedOut) {
                                PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
                                result = new byte[0];
                                b = result;
                            }
                        }
                    } catch (Exception e) {
                        result = new byte[0];
                        b = result;
                        e.printStackTrace();
                    }

                    // A frame that is still incomplete leaves the buffer untouched so the next
                    // chunk can finish it.
                    if (b == null && !notConnected) {
                        // packet not complete yet: keep the buffer and wait for more data
                        return;
                    }

                    // Each error outcome resets the buffer so the next packet starts at offset 0.
                    if (b == null) {
                        PosLog.debug("没有连接");
                        onReceiveFailed();
                    } else if (b.length == 0) {
                        PosLog.debug("b.length == 0");
                        onReceiveFailed();
                    } else if (b.length == 1) {
                        PosLog.debug("b.length ==1");
                        onReceiveFailed();
                    } else {
                        // The receiver stays off while the packet is handled and is turned back on
                        // only after dispatch. An empty parse returns early with it still off.
                        setReceiver2(false);
                        PosLog.error("doTrade()setReceiver2(false);");

                        packetLength = 0;
                        lastLength = 0;

                        ApduResponse response = parsePacket(b);
                        if (response == null || response.isEmpty()) {
                            return;
                        }
                        // Fields are read at fixed offsets in the parsed response: mod at 2,
                        // length n at 3, n text bytes from 4, then a second length at 4 + n
                        // followed by that many bytes given as hex. For example, n = 3 puts the
                        // second length at 7 and its data at 8.
                        int mod = ByteUtils.bytesToInt(response.getSlice(2, 1));
                        int dataLen = ByteUtils.bytesToInt(response.getSlice(3, 1));
                        String data1 = new String(response.getSlice(4, dataLen));
                        int dataLenOffset = 3 + dataLen;
                        int dataLen2 = ByteUtils.bytesToInt(response.getSlice(dataLenOffset + 1, 1));
                        String data2 = ByteUtils.toHex(response.getSlice(dataLenOffset + 1 + 1, dataLen2));
                        PosLog.debug("mod:" + mod);
                        PosController con = controller;
                        if (con != null) {
                            con.onResponse(mod, data1, data2);
                        }
                        PosLog.debug("MESSAGE_READ:" + ByteUtils.toHex(b));
                        setReceiver2(true);

                    }
                }
            }
        }
    }

}
