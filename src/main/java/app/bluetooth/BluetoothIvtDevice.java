/*
 * Drives a Bluetooth link through the bridge adapter. init builds the adapter, and setPath picks
 * the device address. open registers this object as a data receiver and then polls until bonding
 * and the connection finish. writeRaw sends bytes in chunks over the device's connected thread,
 * and readRaw polls the shared receive buffer until a whole frame has arrived. onDataReceived
 * fills that buffer, while writeRaw clears it before each send, so a read only sees bytes that
 * arrived after the last write. The inherited timedOut flag, set by close2, ends the wait loops in
 * open and readRaw early; release tears the adapter down.
 */
package app.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.bluetooth.bridge.BridgeAdapter;
import app.bluetooth.bridge.BridgeDevice;
import app.bluetooth.bridge.ConnectedThread;
import app.bluetooth.bridge.ConnectionManager;
import app.bluetooth.bridge.ConnectionRegistry;

import java.io.IOException;
import java.util.ArrayList;

public class BluetoothIvtDevice extends BaseDevice implements BridgeAdapter.DataReceiver {
    /**
     * Capacity of the receive buffer; onDataReceived drops any chunk that would push buffer_len
     * past it.
     */
    private static final int BUFFER_LEN = 10240;
    public String address = "";
    public BridgeAdapter adapter = null;
    /**
     * True while a connect request is outstanding. It is cleared when no connect could be started,
     * and then open skips its waits.
     */
    public boolean connecting = false;
    public byte[] buffer = new byte[BUFFER_LEN];
    /**
     * Count of valid bytes at the start of buffer; volatile so the polling loops in readRaw see
     * growth made by onDataReceived on another thread.
     */
    public volatile int buffer_len = 0;
    public boolean isOpen = false;
    /**
     * Set only after a write flushes without error; readRaw returns an empty array straight away
     * while it is false.
     */
    public boolean isWriting = false;
    /**
     * Monitor held around some updates of isOpen and connecting in open and close2.
     */
    public Object lock = new Object();
    public boolean needBond = false;
    public BridgeDevice selectedDevice = null;
    /**
     * Connect timeout in seconds for the first connect in open. open then sets it to 30, so later
     * opens use 30 unless setTimeoutSeconds changes it again.
     */
    public int timeout = 20;

    /**
     * Asks the adapter's registry to drop the selected device while holding the manager's monitor,
     * then clears selectedDevice so the next open builds a fresh device from the address. Does
     * nothing without an adapter or a selected device. While the adapter is disabled the
     * disconnect is skipped, but the device is still cleared. It sleeps 100 ms before and 300 ms
     * after, so a call with a device set takes at least 400 ms.
     */
    public final void disconnectBt() {
        PosLog.debug(">>>>>>>>>>>>disconnectbt");
        if (this.adapter == null) {
            return;
        }
        if (this.selectedDevice != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BridgeAdapter bridgeAdapter = this.adapter;
            BridgeDevice device = this.selectedDevice;
            if (bridgeAdapter.isEnabled() && device != null) {
                ConnectionManager manager = bridgeAdapter.manager;
                synchronized (manager) {
                    manager.registry.disconnect(device);
                }
            }
            PosLog.debug("disconnect bt success ");
            this.selectedDevice = null;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the selected device reports both STATUS_CONNECTED and its connected flag.
     * It needs a non-empty address and an adapter from init, else it returns false at once. A
     * device that is already connected returns true without a new connect. Otherwise a connect is
     * started and open blocks, first on bonding when retry is enabled, then while polling the
     * connect status. Failures after registration unregister this receiver and disconnect, so a
     * false result leaves no registration behind.
     */
    @Override
    public boolean open() {
        BridgeDevice.BondStatus statusBonded = BridgeDevice.BondStatus.STATE_BONDED;
        BridgeDevice.ConnectStatus statusConnected = BridgeDevice.ConnectStatus.STATUS_CONNECTED;
        this.timedOut = false;
        PosLog.warn("VPosBluetooth_IVT: open: " + this.isOpen);
        if (this.address != null && !"".equals(this.address)) {
            if (this.adapter == null) {
                PosLog.debug("VPosBluetooth_IVT: mAdapter is null");
                return false;
            }
            // Created lazily from the address; setPath and disconnectBt reset it to null so a new
            // address takes effect here.
            if (this.selectedDevice == null) {
                this.selectedDevice = BridgeDevice.create(this.address);
            }
            PosLog.debug("VPosBluetooth_IVT: open state isOpen : " + this.isOpen + " ,mSelectedDevice.isConnected(): " + this.selectedDevice.connected);
            // Registration happens only while not open. The list is created if the registry has
            // none, and the contains check keeps a repeated open from adding this receiver twice.
            if (!this.isOpen) {
                PosLog.debug("VPosBluetooth_IVT: ___________registerDataReceiver");
                ConnectionManager manager = this.adapter.manager;
                if (manager != null) {
                    ConnectionRegistry registry = manager.registry;
                    if (registry.receivers == null) {
                        registry.receivers = new ArrayList();
                    }
                    if (!registry.receivers.contains(this)) {
                        registry.receivers.add(this);
                    }
                }
            }
            // The status and the connected flag must both agree; if only one holds, a fresh
            // connect is started.
            if (this.selectedDevice.connectStatus == statusConnected && this.selectedDevice.connected) {
                PosLog.debug("VPosBluetooth_IVT: is connet----------------------");
                this.isOpen = true;
                return true;
            }
            synchronized (this.lock) {
                this.isOpen = false;
                this.connecting = true;
            }
            if (this.adapter.isEnabled()) {
                ConnectionManager manager = this.adapter.manager;
                if (manager != null) {
                    // Automatic bonding in the manager follows the inherited retryEnabled flag.
                    manager.autoBond = this.retryEnabled;
                }
                BridgeAdapter bridgeAdapter = this.adapter;
                BridgeDevice device = this.selectedDevice;
                boolean started = false;
                if (bridgeAdapter.isEnabled() && device != null) {
                    if (device.isValid()) {
                        bridgeAdapter.manager.connect(device, this.timeout);
                        started = true;
                    } else {
                        Log.v("BluetoothDBridgeAdapter", "+++++++++++++++[" + Thread.currentThread().getName() + "] Unknown device!!!");
                    }
                }
                // connecting stays true only when connect was really called. A disabled adapter or
                // an invalid device clears it, which skips both waits and falls through to the
                // cleanup at the end.
                if (!started) {
                    synchronized (this.lock) {
                        this.connecting = false;
                    }
                }
            } else {
                synchronized (this.lock) {
                    this.connecting = false;
                }
            }
            if (this.connecting) {
                this.needBond = false;
                // With retry on, the loop waits while bonding is in progress and ends on any other
                // known bond state or when timedOut, set by close2(); the bond check after it decides.
                if (this.retryEnabled) {
                    do {
                        BridgeDevice.BondStatus bondStatus = this.selectedDevice.bondStatus;
                        if (bondStatus == BridgeDevice.BondStatus.STATE_BONDING) {
                            continue;
                        }
                        if (bondStatus == statusBonded) {
                            this.needBond = true;
                            break;
                        }
                        if (bondStatus == BridgeDevice.BondStatus.STATE_BONDFAILED) {
                            break;
                        }
                        if (bondStatus == BridgeDevice.BondStatus.STATE_BOND_OVERTIME) {
                            break;
                        }
                        if (bondStatus == BridgeDevice.BondStatus.STATE_BONDNONE) {
                            break;
                        }
                    } while (!this.timedOut);
                    // Once the bond loop ends, any pending bond task is flagged cancelled under
                    // the manager's monitor, whatever the outcome.
                    ConnectionManager manager = this.adapter.manager;
                    if (manager != null) {
                        synchronized (manager) {
                            if (manager.bondTask != null) {
                                manager.bondTask.cancelled = true;
                            }
                        }
                    }
                    PosLog.debug("mSelectedDevice.getBondStatus(): " + this.selectedDevice.bondStatus);
                    // Only a bonded device goes on to the connect wait. Any other state, including
                    // a loop ended by close2 during bonding, unregisters, disconnects and returns
                    // false.
                    if (this.selectedDevice.bondStatus != statusBonded) {
                        this.isOpen = false;
                        this.adapter.unregisterDataReceiver(this);
                        disconnectBt();
                        return false;
                    }
                } else {
                    // Without retry the bond state is not examined at all.
                    this.needBond = true;
                }
                long startTime = System.currentTimeMillis();
                PosLog.info("VPosBluetooth_IVT: mSelectedDevice.getConnectStatus() = " + this.selectedDevice.connectStatus);
                // timedOut is cleared again here, so a close2 that came before this point does not
                // stop the wait below.
                this.timedOut = false;
                this.timeout = 30;
                int timecount = 0;
                int cnt = 0;
                // Polls every 10 ms, and cnt counts the polls, so the limit timeout*100 is about
                // timeout seconds: with timeout 30, 3000 polls give roughly 30 s plus time spent
                // in other sleeps. The loop ends on timedOut, on a connected device, on the poll
                // limit, or on a second failed status.
                while (true) {
                    if (this.timedOut) {
                        this.isOpen = false;
                        break;
                    }
                    // On the first failed status it waits 1500 ms, starts one more connect with 20
                    // and resets the poll count. If a later pass still reads failed, timecount is
                    // 1 and the wait ends with isOpen false.
                    if (this.selectedDevice.connectStatus == BridgeDevice.ConnectStatus.STATUS_CONNECTFAILED) {
                        PosLog.info("connect status =  " + this.selectedDevice.connectStatus);
                        if (1 == timecount) {
                            this.isOpen = false;
                            break;
                        }
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BridgeAdapter bridgeAdapter = this.adapter;
                        BridgeDevice device = this.selectedDevice;
                        if (bridgeAdapter.isEnabled() && device != null) {
                            if (!device.isValid()) {
                                Log.v("BluetoothDBridgeAdapter", "+++++++++++++++[" + Thread.currentThread().getName() + "] Unknown device!!!");
                            } else {
                                bridgeAdapter.manager.connect(device, 20);
                            }
                        }
                        timecount++;
                        cnt = 0;
                    }
                    BridgeDevice current = this.selectedDevice;
                    if (current.connectStatus == statusConnected && current.connected) {
                        PosLog.warn(">>>>>>>>>>>>>>>>>connected time: " + (System.currentTimeMillis() - startTime));
                        // After connecting it pauses 200 ms before leaving the loop.
                        this.isOpen = true;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    if (cnt >= this.timeout * 100) {
                        this.isOpen = false;
                        break;
                    }
                    cnt++;
                }
                PosLog.info(">>>>>connect end status =  " + this.selectedDevice.connectStatus);
            }
            // Reached both after the waits and when no connect was started. Any result other than
            // open leaves no receiver registered and no selected device.
            if (!(this.adapter == null || this.isOpen)) {
                PosLog.debug("VPosBluetooth_IVT:  is not open");
                this.adapter.unregisterDataReceiver(this);
                disconnectBt();
            }
            return this.isOpen;
        }
        PosLog.debug("VPosBluetooth_IVT: bluetooth address is null");
        return false;
    }

    /**
     * Used only as the connect timeout of the next open; the connect wait inside open uses 30
     * regardless.
     */
    @Override
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeout = timeoutSeconds;
    }

    /**
     * Same test that open uses for a finished connection; false when no device is selected.
     */
    @Override
    public boolean isReady() {
        BridgeDevice device = this.selectedDevice;
        return device != null && device.connectStatus == BridgeDevice.ConnectStatus.STATUS_CONNECTED && device.connected;
    }

    /**
     * Sends data only when open and when the device reports STATUS_CONNECTED, through the
     * ConnectedThread the registry holds for the device. The receive buffer is cleared first so
     * the next readRaw sees only later bytes. isWriting is reset on entry and set only after a
     * full write and flush, so a failed or skipped write makes the next readRaw return empty.
     */
    @Override
    public void writeRaw(byte[] data) {
        BridgeDevice logDevice = this.selectedDevice;
        PosLog.debug(">>>>>>>>>>>>>>>>.VPosBluetooth_VER2 write: " + (logDevice != null && logDevice.connected));
        this.isWriting = false;
        if (!this.isOpen) {
            PosLog.warn("VPosBluetooth_IVT: BluetoothIBridgeDevice connected failed");
            return;
        }
        onReceiveFailed();
        BridgeDevice device = this.selectedDevice;
        if (device != null) {
            BridgeAdapter bridgeAdapter = this.adapter;
            if (bridgeAdapter != null && device.connectStatus == BridgeDevice.ConnectStatus.STATUS_CONNECTED) {
                int length = data.length;
                if (bridgeAdapter.isEnabled()) {
                    BridgeAdapter.log("send data:" + length);
                    if (device != null && bridgeAdapter.manager != null && device.isValid()) {
                        ConnectionRegistry.Connections connections = bridgeAdapter.manager.registry.connections;
                        BridgeAdapter.log("write data in Connections:" + length);
                        if (length > 0) {
                            ConnectedThread connectedThread = connections.findThread(device);
                            if (connectedThread != null) {
                                try {
                                    BridgeAdapter.log("write data in Connections's ConnectionThread:" + length);
                                    // Copies through the thread's own buffer in pieces of at most
                                    // 1024 bytes, or fewer if that buffer is smaller. For example,
                                    // 2500 bytes with a larger buffer go out as 1024, 1024 and
                                    // 452. A thread buffer of length zero gives chunk 0 and
                                    // nothing is written, yet the flush still sets isWriting.
                                    int chunk = Math.min(1024, connectedThread.buffer.length);
                                    int offset = 0;
                                    while (offset < length && chunk > 0) {
                                        int min = Math.min(length - offset, chunk);
                                        System.arraycopy(data, offset, connectedThread.buffer, 0, min);
                                        connectedThread.outStream.write(connectedThread.buffer, 0, min);
                                        offset += min;
                                    }
                                    connectedThread.outStream.flush();
                                    this.isWriting = true;
                                } catch (IOException e) {
                                    // A failed write is reported to the connection's handler as
                                    // message 32, carrying the device and the exception text;
                                    // isWriting stays false.
                                    Message message = connectedThread.handler.obtainMessage(32);
                                    message.obj = connectedThread.device;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("exception", e.getMessage());
                                    message.setData(bundle);
                                    connectedThread.handler.sendMessage(message);
                                    BridgeAdapter.log("Exception during write");
                                    Log.e("DBridgeConnectedThread", "Exception during write", e);
                                }
                            }
                        }
                    }
                }
                // Logged whenever the connected check passed, even if nothing was sent because the
                // adapter was disabled or no thread was found.
                PosLog.debug("[write:" + common.codec.ByteUtils.toHex(data) + "]");
                return;
            }
        }
        PosLog.warn("VPosBluetooth_IVT: write error");
    }

    /**
     * Polls the receive buffer until a whole frame has arrived and returns a copy of it. It
     * returns an empty array instead when no write preceded it, the link drops, timedOut is set,
     * the header is wrong, or anything throws. The inherited updating flag selects between two
     * frame formats.
     */
    @Override
    public byte[] readRaw() {
        BridgeDevice.ConnectStatus statusConnected = BridgeDevice.ConnectStatus.STATUS_CONNECTED;
        if (this.updating) {
            byte[] data = new byte[0];
            try {
                if (this.isWriting) {
                    int len = 0;
                    while (this.adapter != null && this.selectedDevice != null && (this.selectedDevice.connectStatus == statusConnected || this.selectedDevice.connected)) {
                        if (this.timedOut) {
                            return new byte[0];
                        }
                        int cnt;
                        int i;
                        // The frame must start with 'D','P'; once six bytes are in, bytes 4 and 5
                        // give the payload length through bytesToInt.
                        if (this.buffer_len >= 6) {
                            if (this.buffer[0] != (byte) 68) {
                                PosLog.debug("head[0] != 'D'");
                                return new byte[0];
                            } else if (this.buffer[1] != (byte) 80) {
                                PosLog.debug("head[1] != 'P'");
                                return new byte[0];
                            } else {
                                byte[] tmp = new byte[2];
                                cnt = 0;
                                i = 4;
                                while (cnt < 2) {
                                    if (this.timedOut) {
                                        PosLog.debug("超时超时超时超时超时6");
                                        return new byte[0];
                                    }
                                    tmp[cnt] = this.buffer[i];
                                    cnt++;
                                    i++;
                                }
                                len = common.codec.ByteUtils.bytesToInt(tmp);
                            }
                        }
                        // With a length known but fewer than 13 bytes buffered, it keeps polling.
                        // Example: if len is 20, frameLen is 32, so the frame is returned only
                        // when at least 32 bytes are buffered.
                        if (this.buffer_len < 13 && len != 0) {
                            continue;
                        }
                        int frameLen = len + 12;
                        // A frame is returned once at least frameLen bytes are buffered; any
                        // bytes past it are dropped.
                        if (this.buffer_len >= frameLen) {
                            data = new byte[frameLen];
                            System.arraycopy(this.buffer, 0, data, 0, frameLen);
                            PosLog.debug("Read: " + common.codec.ByteUtils.toHex(data));
                            i = 0;
                            byte byte_lrc = (byte) 0;
                            // The check byte at index 11 must equal the XOR of every other byte of
                            // the frame; a mismatch returns an empty array instead of the frame.
                            while (i < frameLen) {
                                if (i != 11) {
                                    byte_lrc = (byte) (byte_lrc ^ data[i]);
                                }
                                i += 1;
                            }
                            PosLog.debug("crc: " + byte_lrc + ", check: " + data[11]);
                            if (byte_lrc != data[11]) {
                                PosLog.debug("-------crc error------------- " + byte_lrc);
                                data = new byte[0];
                            }
                            return data;
                        }
                    }
                    // Reached only when the connection condition fails, since every other exit
                    // returns from inside the loop.
                    PosLog.debug("VPosBluetooth_IVT: read >> is not connected");
                    return data;
                }
                PosLog.debug("Read:!isWrite");
                return data;
            } catch (Exception e) {
                PosLog.error("Read:" + e.toString());
                data = new byte[0];
                e.printStackTrace();
                return data;
            }
        }
        byte[] data2 = new byte[0];
        int pre_buffer_len = 0;
        try {
            if (!this.isWriting) {
                return data2;
            }
            // Polls without sleeping until the buffer holds exactly the expected frame length or
            // an exit condition holds.
            while (true) {
                if (this.adapter == null || this.selectedDevice == null || (this.selectedDevice.connectStatus != statusConnected && !this.selectedDevice.connected)) {
                    PosLog.debug("VPosBluetooth_IVT: read >> is not connected");
                    return data2;
                }
                int currentLen = this.buffer_len;
                if (currentLen > 0 && currentLen != pre_buffer_len) {
                    byte[] copyBuffer = new byte[currentLen];
                    System.arraycopy(this.buffer, 0, copyBuffer, 0, currentLen);
                }
                // This format needs more than three bytes and a fixed first byte; with three bytes
                // or fewer it keeps polling.
                if (currentLen > 3) {
                    if (this.buffer[0] != (byte) 77) {
                        return data2;
                    }
                    int i2 = this.buffer[2];
                    if (i2 < 0) {
                        i2 += 256;
                    }
                    // expected frame length from header bytes 1 and 2
                    int len2 = (this.buffer[1] * 256) + i2 + 4;
                    // Example: header bytes 1 and 2 of 0x01 and 0x90 give 1*256 + 144 + 4 = 404.
                    // The frame is returned when exactly 404 bytes are buffered; more than that
                    // returns an empty array, and fewer keeps polling.
                    if (len2 == currentLen) {
                        data2 = new byte[currentLen];
                        System.arraycopy(this.buffer, 0, data2, 0, currentLen);
                        return data2;
                    } else if (len2 < currentLen) {
                        return data2;
                    }
                }
                if (this.timedOut) {
                    PosLog.warn("VPosBluetooth_IVT: read >> isNeedQuit");
                    return new byte[0];
                }
                pre_buffer_len = currentLen;
            }
        } catch (Exception e2) {
            data2 = new byte[0];
            e2.printStackTrace();
            return data2;
        }
    }

    /**
     * Destroys the adapter's connection manager, unregisters its state receiver from the context
     * and clears the shared BridgeAdapter instance; any exception here is swallowed. The adapter
     * reference is dropped, so init must run again before open can succeed. It ends with a 500 ms
     * pause.
     */
    @Override
    public void release() {
        BridgeAdapter bridgeAdapter = this.adapter;
        if (bridgeAdapter != null) {
            try {
                bridgeAdapter.manager.destroy();
                bridgeAdapter.manager = null;
                bridgeAdapter.context.unregisterReceiver(bridgeAdapter.stateReceiver);
                bridgeAdapter.context = null;
                BridgeAdapter.instance = null;
            } catch (Exception e) {
            }
        }
        this.adapter = null;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sets timedOut, which ends the waits in open and readRaw, and marks the device closed. The
     * data receiver is unregistered only when the device was open, and the connection itself is
     * left as is.
     */
    @Override
    public void close2() {
        PosLog.warn("VPosBluetooth_IVT: close isOpen: " + this.isOpen);
        this.timedOut = true;
        BridgeAdapter bridgeAdapter = this.adapter;
        if (bridgeAdapter != null && this.isOpen) {
            bridgeAdapter.unregisterDataReceiver(this);
            synchronized (this.lock) {
                this.isOpen = false;
            }
        }
        synchronized (this.lock) {
            this.isOpen = false;
        }
    }

    /**
     * Creates the adapter once, and later calls keep the existing one. Returns false only when the
     * adapter constructor throws.
     */
    @Override
    public boolean init(Context context) {
        if (this.adapter == null) {
            try {
                this.adapter = new BridgeAdapter(context);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public String getPath() {
        return this.address;
    }

    /**
     * A null or empty address clears the stored one and, when there is an adapter, unregisters and
     * disconnects. A non-empty address disconnects the old device first and then stores the new
     * one. selectedDevice is cleared in both cases, so the next open builds a device from the new
     * address.
     */
    @Override
    public void setPath(String address) {
        if (address == null || "".equals(address)) {
            this.address = "";
            try {
                if (this.adapter != null) {
                    if (this.isOpen) {
                        this.adapter.unregisterDataReceiver(this);
                    }
                    this.isOpen = false;
                    disconnectBt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.isOpen = false;
            disconnectBt();
            this.address = address;
        }
        this.selectedDevice = null;
    }

    /**
     * Synchronized with onReceiveFailed so a reset cannot interleave with an append. A chunk is
     * appended only if all of it fits: with 10000 bytes held, a 300-byte chunk would need 10300,
     * which is over 10240, so it is dropped entirely.
     */
    @Override
    public synchronized void onDataReceived(BridgeDevice device, byte[] data, int len) {
        PosLog.info("VPosBluetooth_IVT: onDataReceived>>len = " + len);
        if (this.buffer_len + len <= BUFFER_LEN) {
            System.arraycopy(data, 0, this.buffer, this.buffer_len, len);
            this.buffer_len += len;
        }
    }

    /**
     * Empties the buffer and zeroes its first four bytes, so the header checks in readRaw cannot
     * match stale bytes from an earlier frame.
     */
    @Override
    public synchronized void onReceiveFailed() {
        this.buffer_len = 0;
        for (int i = 0; i < 4; i++) {
            this.buffer[i] = (byte) 0;
        }
    }
}
