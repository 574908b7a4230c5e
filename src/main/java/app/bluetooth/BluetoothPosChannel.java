/*
 * Drives a serial-style POS link over a BLE GATT connection. init registers this object as
 * connection and data listener on a BluetoothConnector, setPath fixes the target device, open
 * starts a GATT connect and polls the state that the callbacks set, writeRaw sends a frame as
 * 20-byte characteristic writes, and readRaw spins until the bytes that onDataRead appends to
 * readBuffer form one whole frame. The static connected flag is shared by every instance, and
 * readBuffer, readLength, state and timedOut are written on callback threads and read by polling
 * loops. The expected order is init, setPath, open, then writeRaw/readRaw pairs, and release to
 * tear down; close2 aborts the waits.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import app.bluetooth.connector.BluetoothConnManager;
import app.bluetooth.connector.BluetoothConnector;
import app.bluetooth.connector.BluetoothDeviceInfo;
import app.bluetooth.connector.BluetoothGattManager;
import app.bluetooth.connector.BluetoothListenerRegistry;
import common.codec.ByteUtils;

import java.util.ArrayList;

public class BluetoothPosChannel extends BaseDevice implements BluetoothConnector.ConnectionListener, BluetoothConnector.DataListener {
    /**
     * Static, so it is shared by all instances: open sets it from the connect outcome, close2
     * clears it, and isReady reports it.
     */
    public static boolean connected = false;
    public String address;
    public static BluetoothPosChannel instance;
    public BluetoothConnector bridge;
    public BluetoothDeviceInfo device;
    /**
     * Collects reply bytes from data callbacks, with a fixed capacity of 10240; readLength counts
     * the valid bytes from index 0, and onReceiveFailed resets both.
     */
    public byte[] readBuffer;
    public int readLength;
    /**
     * True only after the last chunk of a frame was accepted by writeCharacteristic; readRaw
     * returns an empty array at once while it is false.
     */
    public boolean readPending;
    public Object stateLock;
    /**
     * Written by onConnectSuccess and onConnectFailed on the callback thread and polled by open.
     */
    public BluetoothPosChannel.ConnectState state;

    public enum ConnectState {
        noconnect,
        connecting,
        fail,
        success
    }

    public BluetoothPosChannel() {
        this.address = "";
        this.readPending = false;
        this.stateLock = new Object();
        this.state = ConnectState.connecting;
        this.readBuffer = new byte[10240];
        this.readLength = 0;
    }

    @Override
    public void onWriteSuccess(BluetoothDeviceInfo bluetoothDeviceInfo, String s) {

    }

    @Override
    public void onWriteFailed(BluetoothDeviceInfo bluetoothDeviceInfo, String s) {
        PosLog.debug("VPosBluetooth_4mod: onWriteFailed");
    }

    @Override
    public void onConnectFailed(BluetoothDeviceInfo bluetoothDeviceInfo, String s) {
        this.state = ConnectState.fail;
    }

    @Override
    public void onDataRead(BluetoothDeviceInfo bluetoothDeviceInfo, byte[] bytes, int i) {
        PosLog.debug("VPosBluetooth_4mod: read_buf(10240) index out size: " + (this.readLength + i));
        if (this.readLength + i <= 10240) {
            System.arraycopy(bytes, 0, this.readBuffer, this.readLength, i);
            this.readLength += i;
            PosLog.log("MESSAGE_READ" + this.readLength);
        }

    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public String getPath() {
        return this.address;
    }

    @Override
    public boolean open() {
        this.timedOut = false;
        boolean started = false;
        PosLog.debug("open +++++++++++++++++++++++++++=");
        BluetoothDeviceInfo device = this.device;
        if(device.connected){
            PosLog.debug("true+++++++++++++++++++++++++++=");
            return true;
        }
        this.state = ConnectState.connecting;
        BluetoothConnector connector = this.bridge;
        if (connector.isEnabled() && device != null) {
            if (device.isValid()) {
                BluetoothConnManager manager = connector.connManager;
                synchronized (manager) {
                    Log.d("BluetoothIBridgeConnManager", "connect to: " + device);
                    // A pending earlier connect is cancelled before a new one starts, so at most
                    // one attempt is in flight.
                    if (manager.pendingConnect != null) {
                        manager.pendingConnect.cancel();
                        manager.pendingConnect = null;
                    }
                    // Only BLE devices get a GattConnection; a valid non-BLE device still sets
                    // started and then waits for a callback or the counter.
                    if (manager.gattManager != null && device.ble) {
                        BluetoothGattManager gattManager = manager.gattManager;
                        // Creating the connection starts the GATT connect
                        gattManager.new GattConnection(manager.context, device, gattManager.handler, gattManager.connectionListeners);
                    }
                    started = true;
                }
            } else {
                Log.v("BluetoothIBridgeAdapter",
                        "+++++++++++++++[" + Thread.currentThread().getName() + "] Unknown device!!!");
            }
        }

        int next;
        if (started) {
            int waited = 0;

            // Each pass sleeps about 1 ms and counts one; after 30000 passes, which is at least 30
            // seconds, it gives up with connected false.
            while(true) {
                if (this.state == ConnectState.success) {
                    connected = true;
                    PosLog.debug("success :connectstate+++++++++++++++++++++++++++=");
                    break;
                }

                if (this.state == ConnectState.fail) {
                    PosLog.debug("fail :connectstate+++++++++++++++++++++++++++=");
                    connected = false;
                    break;
                }

                // close2's timedOut clears connected here, but the loop keeps polling until state
                // changes or the counter runs out.
                if (this.timedOut) {
                    started = false;
                    connected = started;
                }

                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                next = waited + 1;
                if (waited >= 30000) {
                    started = false;
                    connected = started;
                    break;
                }

                waited = next;
            }
        } else {
            PosLog.log("Please Enable Bluetooth or InValid Bluetooth address");
            connected = false;
        }

        return connected;
    }

    @Override
    public boolean init(Context context) {
        if (this.bridge == null) {
            this.bridge = new BluetoothConnector(context);
        }

        BluetoothConnector connector = this.bridge;
        if (connector.dataListeners == null) {
            connector.dataListeners = new ArrayList<>();
        }
        if (!connector.dataListeners.contains(this)) {
            connector.dataListeners.add(this);
        }
        BluetoothConnManager manager = this.bridge.connManager;
        if (manager != null) {
            BluetoothListenerRegistry registry = manager.listenerRegistry;
            if (registry.listeners == null) {
                registry.listeners = new ArrayList<>();
            }
            if (!registry.listeners.contains(this)) {
                registry.listeners.add(this);
            }
            BluetoothGattManager gattManager = manager.gattManager;
            if (gattManager != null) {
                if (gattManager.connectionListeners == null) {
                    gattManager.connectionListeners = new ArrayList<>();
                }
                if (!gattManager.connectionListeners.contains(this)) {
                    gattManager.connectionListeners.add(this);
                }
            }
        }
        return true;
    }

    @Override
    public void onReceiveFailed() {
        this.readLength = 0;

        for(int i = 0; i < 4; ++i) {
            this.readBuffer[i] = 0;
        }

    }

    @Override
    public void release() {
        PosLog.log(">>>>>>>>>>>>disconnectbt");
        if (this.bridge != null && this.device != null) {
            try {
                // Pauses 100 ms before the disconnect and 300 ms after it.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BluetoothConnector connector = this.bridge;
            BluetoothDeviceInfo device = this.device;
            if (connector.isEnabled() && device != null) {
                BluetoothConnManager manager = connector.connManager;
                synchronized (manager) {
                    if (manager.gattManager != null && device.ble) {
                        manager.gattManager.disconnect(device);
                    }
                }
            }
            PosLog.log("disconnect bt success ");
            this.device = null;

            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            if (this.bridge != null) {
                BluetoothConnManager manager = this.bridge.connManager;
                if (manager != null) {
                    ArrayList<BluetoothConnector.ConnectionListener> listeners = manager.listenerRegistry.listeners;
                    if (listeners != null) {
                        listeners.remove(this);
                    }
                    BluetoothGattManager gattManager = manager.gattManager;
                    if (gattManager != null) {
                        ArrayList<BluetoothConnector.ConnectionListener> connectionListeners = gattManager.connectionListeners;
                        if (connectionListeners != null) {
                            connectionListeners.remove(this);
                        }
                    }
                }
                ArrayList<BluetoothConnector.DataListener> dataListeners = this.bridge.dataListeners;
                if (dataListeners != null) {
                    dataListeners.remove(this);
                }
                BluetoothConnector connector = this.bridge;
                connector.connManager.release();
                connector.connManager = null;
                connector.context.unregisterReceiver(connector.receiver);
            }
        } catch (Exception ignored) {
        }

        this.bridge = null;
    }


    @Override
    public void setPath(String path) {
        if (this.device == null) {
            this.device = BluetoothDeviceInfo.fromAddress(path);
        }

    }

    @Override
    public void close2() {
        this.timedOut = true;
        if (connected) {
            synchronized (this.stateLock) {
                connected = false;
            }
        }

    }

    @Override
    public byte[] readRaw() {
        byte[] result = new byte[0];
        int prevLength = 0;

        try {
            if (!this.readPending) {
                return result;
            }

            // Spins without sleeping for as long as bridge is set; release nulling bridge also
            // ends the wait.
            while (this.bridge != null) {
                int length = this.readLength;
                if (length > 0 && length != prevLength) {
                    byte[] snapshot = new byte[length];
                    System.arraycopy(this.readBuffer, 0, snapshot, 0, length);
                }

                if (length > 3) {
                    // A frame starts with 77 followed by a two-byte length
                    if (this.readBuffer[0] != 77) {
                        return result;
                    }

                    // The declared length is big-endian, with buffer[1] as the high byte (sign
                    // kept) and buffer[2] made unsigned, plus 4. For example 0x00,0x10 gives
                    // 16+4=20, so the frame returns when exactly 20 bytes are buffered; 0x01,0xC8
                    // gives 256+200+4=460.
                    prevLength = this.readBuffer[1];
                    int low = this.readBuffer[2];
                    if (low < 0) {
                        low += 0x100;
                    }

                    prevLength = (prevLength << 8) + low + 4;
                    if (prevLength == length) {
                        result = new byte[length];
                        System.arraycopy(this.readBuffer, 0, result, 0, length);
                        return result;
                    }

                    // If more bytes are buffered than the frame declares, it returns empty instead
                    // of trimming.
                    if (prevLength < length) {
                        return result;
                    }
                }

                // Keeps this pass's count so the next pass can tell whether new bytes arrived.
                prevLength = length;
                if (this.timedOut) {
                    PosLog.info("[VPosBluetooth_4mode--]read >> isNeedQuit");
                    return new byte[0];
                }
            }

            PosLog.log("[VPosBluetooth_4mode--]read >> is not connected");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Clears old reply data before sending, and readPending is set only when the frame's last
     * write is issued, so readRaw waits only after a frame went out.
     */
    @Override
    public void writeRaw(byte[] data) {
        PosLog.log("Write:" + ByteUtils.bytesToString(data));
        PosLog.debug("VPosBluetooth_4mod: read_buf(Write:" + ByteUtils.bytesToString(data));
        this.onReceiveFailed();
        this.readPending = false;
        BluetoothConnector connector = this.bridge;
        if (connector != null) {
            BluetoothDeviceInfo device = this.device;
            if (device != null) {
                int length = data.length;
                if (connector.isEnabled()) {
                    BluetoothConnector.log("send data:" + length);
                    if (device != null && connector.connManager != null && device.isValid()) {
                        BluetoothGattManager gattManager = connector.connManager.gattManager;
                        // Empty data, non-BLE devices or a missing connection send nothing and
                        // leave readPending false.
                        if (gattManager != null && device.ble && length > 0) {
                            BluetoothGattManager.GattConnection connection = gattManager.connections.find(device);
                            if (connection != null && connection.characteristic != null) {
                                BluetoothConnector.log("write Gatt data in Connections:" + length);
                                int offset = 0;
                                // Send in chunks of 20 bytes
                                while (length > 20) {
                                    byte[] chunk = new byte[20];
                                    System.arraycopy(data, offset, chunk, 0, 20);
                                    connection.characteristic.setValue(chunk);
                                    BluetoothGattCharacteristic characteristic = connection.characteristic;
                                    BluetoothGatt gatt = connection.gatt;
                                    // Android takes one GATT write at a time and refuses the next
                                    // (false) until the previous one completes, so a refused chunk
                                    // is issued again for up to about a second.
                                    int tries = 0;
                                    // tries++ < 200 allows up to 201 attempts per chunk.
                                    while (gatt != null && !gatt.writeCharacteristic(characteristic) && tries++ < 200) {
                                        sleepMs(5);
                                    }
                                    // For 45 bytes, chunks go out at offsets 0 and 20 and the last
                                    // 5 bytes follow the loop; for 40 bytes, one chunk goes in the
                                    // loop and the last is 20 bytes, so the final write always
                                    // carries 1 to 20 bytes.
                                    offset += 20;
                                    length -= 20;
                                    // A 5 ms pause between chunks.
                                    try {
                                        Thread.sleep(5L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                byte[] last = new byte[length];
                                System.arraycopy(data, offset, last, 0, length);
                                connection.characteristic.setValue(last);
                                BluetoothGattCharacteristic characteristic = connection.characteristic;
                                BluetoothGatt gatt = connection.gatt;
                                int tries = 0;
                                // readPending takes each attempt's result, becoming true once the
                                // final chunk is accepted; if all attempts are refused it stays
                                // false and readRaw returns empty.
                                while (gatt != null && !(this.readPending = gatt.writeCharacteristic(characteristic)) && tries++ < 200) {
                                    sleepMs(5);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDeviceDisconnected(BluetoothDeviceInfo bluetoothDeviceInfo) {

    }

    @Override
    public void onConnectSuccess(BluetoothDeviceInfo bluetoothDeviceInfo) {
        // Only moves state; connected itself is set by open's polling loop.
        this.state = ConnectState.success;
    }

    @Override
    public void onStart() {
    }
}
