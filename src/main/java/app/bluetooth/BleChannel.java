/*
 * Connects to one BLE peripheral by address, finds a service with a write and a notify
 * characteristic, sends data in small writes and collects notified bytes into length-prefixed
 * frames. open() starts or reuses a GATT connection, then polls connectionState, which the GATT
 * callback moves to connected or failed once service discovery finishes. Incoming bytes go through
 * handleReceivedData into the shared receiveBuffer. When receiving is on, a complete frame is
 * parsed there and handed to the controller; otherwise readNormalResponse or readUpdateResponse
 * poll the same buffer. writeChunk empties that buffer before each write, so a reply always starts
 * at offset 0.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import common.codec.ByteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// BLE implementation of the Pos device channel. Handles scanning, GATT connection,
// characteristic discovery, reading/writing and accumulating incoming notifications.
@SuppressLint({"NewApi"})
public class BleChannel extends BaseDevice {
	public static BleChannel instance;

	// Static, so it is shared by every instance. open() sets it after its wait loop, and close2()
	// and setPath with an empty path clear it.
	public static boolean connected;

	// Assigned during service discovery when the write UUID is found. writeChunk sends nothing
	// while it is null.
	public BluetoothGattCharacteristic writeCharacteristic;
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothManager mBluetoothManager;

	// Application context used for GATT connectGatt() and system service lookups.
	public Context context2;
	public PosController listener;
	public BluetoothGatt bluetoothGatt;

	// Target device address. An empty value makes open() return false, and disconnectGatt does
	// nothing.
	public String address = "";

	// Holds the result of the last writeCharacteristic call in writeChunk. readUpdateResponse
	// returns empty unless it is true, and readNormalResponse accepts it in place of isReceiver.
	public boolean isWriting = false;
	public Object lock = new Object();
	// Address of the last new connectGatt call. open() reuses the existing gatt only when the
	// address matches, and disconnectGatt clears it so the next open builds a fresh connection.
	public String lastAddress = "";
	// These are compared with UUID.toString(), which produces lowercase hex, so the strings must
	// stay lowercase to match.
	public String serviceUuid = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
	public String writeUuid = "49535343-8841-43f4-a8d4-ecbe34729bb3";
	public String notifyUuid = "49535343-1e4d-4bd9-ba61-23c647249616";

	// Re-entrancy guard to avoid parallel disconnect attempts.
	public boolean closingGatt = false;
	// Scan results are deduplicated here, so the controller hears about each device only on its
	// first sighting while it stays in the list.
	public List<BluetoothDevice> foundDevices = new ArrayList<>();

	public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (!foundDevices.contains(device)) {
				foundDevices.add(device);
				PosController posController = listener;
				// The report is posted to the controller's handler, so it runs on that handler's
				// thread rather than the scan callback thread.
				posController.handler.post(new DeviceFoundRunnable(posController, device));
			}
		}
	};

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from the notify characteristic arrive here on the GATT callback
            // thread. Non-empty payloads are appended to the shared receive buffer.
            byte[] value = characteristic.getValue();
            PosLog.debug("onCharacteristicChanged" + ByteUtils.bytesToHex(value));
            if (value != null && value.length > 0) {
                handleReceivedData(BleChannel.this, value);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status 0 is BluetoothGatt.GATT_SUCCESS. Read results feed the same buffer as
            // notifications.
            if (status == 0) {
                byte[] value = characteristic.getValue();
                PosLog.debug("onCharacteristicRead" + ByteUtils.bytesToHex(value));
                if (value != null && value.length > 0) {
                    handleReceivedData(BleChannel.this, value);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Completion is only logged. writeRaw paces its chunks with fixed sleeps instead of
            // waiting for this callback.
            byte[] value = characteristic.getValue();
            PosLog.debug("onCharacteristicWrite" + ByteUtils.bytesToHex(value));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // State 2 is connected and 0 is disconnected. The channel is marked connected only
            // after discovery finds the write and notify characteristics.
            if (newState == 2) {
                connectionState = ConnectionState.ACTION_GATT_CONNECTING;
                bluetoothGatt.discoverServices();
                PosLog.info("Connected to GATT server.");
            } else if (newState == 0) {
                connectionState = ConnectionState.ACTION_GATT_DISCONNECTED;
                controller.onDisconnected();
                // The gatt is closed and dropped on disconnect, so a later open() takes the
                // new-connection path instead of reusing it.
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }

                Log.i("VPosBluetoothBLE", "Disconnected from GATT server.");
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // After a successful MTU change, services are discovered again through the stored
            // gatt.
            if (status == 0) {
                PosLog.info("onMtuChanged success MTU = " + mtu);
                bluetoothGatt.discoverServices();
                PosLog.info("mBluetoothGatt = " + bluetoothGatt);
                PosLog.info("gatt = " + gatt);
            }
            else {
                PosLog.info("onMtuChanged fail ");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == 0) {
                Log.i("AAAAA", "onServicesDiscovered");
                Iterator<BluetoothGattService> services = bluetoothGatt.getServices().iterator();

                // Only the first service with the expected UUID is inspected.
                while (services.hasNext()) {
                    BluetoothGattService service = services.next();
                    if (service.getUuid().toString().equals(serviceUuid)) {
                        Log.i("AAAAA", "service_uuid");
                        boolean hasNotify = false;
                        boolean hasWrite = false;

                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().equals(writeUuid)) {
                                writeCharacteristic = characteristic;
                                hasWrite = true;
                            }

                            if (characteristic.getUuid().toString().equals(notifyUuid)) {
                                PosLog.debug("AAAAAnotify_uuid");
                                // Turns on local delivery of this characteristic's notifications
                                // to onCharacteristicChanged.
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                PosLog.debug("BBBBBnotify_uuid");
                                hasNotify = true;
                            }
                        }

                        // The channel is marked connected only when both characteristics are
                        // found; otherwise the connection fails.
                        if (hasNotify && hasWrite) {
                            connectionState = ConnectionState.ACTION_GATT_CONNECTED;
                        } else {
                            connectionState = ConnectionState.ACTION_GATT_CONNECTFAIL;
                        }
                        return;
                    }
                }
                // Reaching this point means no service had the expected UUID, which counts as a
                // failed connection.
                connectionState = ConnectionState.ACTION_GATT_CONNECTFAIL;

            } else {
                Log.i("VPosBluetoothBLE", "onServicesDiscovered received: " + status);
                connectionState = ConnectionState.ACTION_GATT_CONNECTFAIL;
            }
        }
    };

	// Volatile because the GATT callbacks write it on their own thread while open() polls it on
	// the caller's thread.
	public volatile ConnectionState connectionState = ConnectionState.NONE;

	// Fixed 10240-byte store for notified bytes, with receiveLength as its fill level. A chunk
	// that would overflow it is dropped whole in handleReceivedData.
	public byte[] receiveBuffer = new byte[10240];
	public volatile int receiveLength = 0;
	// Total frame size taken from the header. lastLength is the buffer length seen at the previous
	// parse.
	public int expectedLength = 0;
	public int lastLength = 0;
	public byte[] completeFrame = new byte[0];

	@SuppressLint({"NewApi"})
	public BleChannel() {
		new HashSet<>();
		new Handler();
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setPath(String path) {
		PosLog.debug("[VPosBluetooth_2mode--]" + path);
		// A null or empty path tears the connection down and clears the address, so open() fails
		// until a new path is set.
		if (path == null || "".equals(path)) {
			PosLog.warn("[VPosBluetooth_2mode--]------address is null");
			close2();
			connected = false;
			disconnectGatt();
			this.address = "";
			return;
		}
		PosLog.warn("[VPosBluetooth_2mode--]------address is" + path);
		this.address = path;
	}

	@Override
	public String getPath() {
		return this.address;
	}

	@Override
	public boolean open() {
		PosLog.debug("低功耗蓝牙初始化操作");
		// open() needs a context, a manager adapter, an enabled default adapter and an address;
		// missing any of them returns false before any connection attempt.
		if (this.context == null) {
			return false;
		}
		this.context2 = this.context;
		this.listener = this.controller;
		if (this.mBluetoothManager == null) {
			// "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
			this.mBluetoothManager = (BluetoothManager) this.context2.getSystemService("bluetooth");
		}
		this.mBluetoothAdapter = this.mBluetoothManager.getAdapter();
		if (this.mBluetoothAdapter == null) {
			return false;
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			return false;
		}
		if (this.address == null || "".equals(this.address)) {
			return false;
		}
		// Already connected: nothing to do.
		if (this.connectionState == ConnectionState.ACTION_GATT_CONNECTED) {
			connected = true;
			return true;
		}
		// Cleared so that an earlier close2() does not end the wait loop below at once.
		this.isNeedQuit = false;
		PosLog.debug("低功耗蓝牙开始创建连接");
		PosLog.debug("低功耗蓝牙开始创建连接");
		String path = this.address;
		if (this.mBluetoothAdapter == null || path == null) {
			// BluetoothAdapter not initialized or unspecified address.
			Log.w("VPosBluetoothBLE", "BluetoothAdapter not initialized or unspecified address.");
		} else if (this.lastAddress != null && path.equals(this.lastAddress) && this.bluetoothGatt != null) {
			// Previously connected device.  Try to reconnect.
			Log.d("VPosBluetoothBLE", "Trying to use an existing mBluetoothGatt for connection.");
			if (this.bluetoothGatt.connect()) {
				this.connectionState = ConnectionState.ACTION_GATT_CONNECTED;
			}
		} else {
			BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(path);
			if (device == null) {
				// Device not found.  Unable to connect.
				Log.w("VPosBluetoothBLE", "Device not found.  Unable to connect.");
			} else {
				// Any previous gatt is closed before the new one replaces the field, so its client
				// is released.
				BluetoothGatt oldGatt = this.bluetoothGatt;
				if (oldGatt != null) {
					oldGatt.close();
				}
				if (Build.VERSION.SDK_INT >= 23) {
					// From API 23 the fourth argument, 2, is BluetoothDevice.TRANSPORT_LE.
					// autoConnect true lets the system connect whenever the device becomes
					// available.
					this.bluetoothGatt = device.connectGatt(this.context2, true, this.gattCallback, 2);
				}
				else {
					this.bluetoothGatt = device.connectGatt(this.context2, true, this.gattCallback);
				}
				Log.d("VPosBluetoothBLE", "Trying to create a new connection.");
				this.lastAddress = path;
				this.connectionState = ConnectionState.ACTION_GATT_CONNECTING;
			}
		}
		this.connectionState = ConnectionState.ACTION_GATT_CONNECTING;
		// Polls about once per millisecond for up to 20000 rounds, so at least about 20 seconds.
		// It stops when discovery marks the state connected or failed, or when close2() sets
		// isNeedQuit.
		int i = 0;
		while (true) {
			if (this.connectionState != ConnectionState.NONE) {
				PosLog.warn("!!!!!!!!BlutoothBLEStatus.NOCONNECT");
				ConnectionState state = this.connectionState;
				if (state == ConnectionState.ACTION_GATT_CONNECTED) {
					try {
						Thread.sleep(100L);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					connected = true;
					break;
				}
				if (state == ConnectionState.ACTION_GATT_CONNECTFAIL) {
					PosLog.debug("open false");
					connected = false;
					break;
				}
			}
			if (this.isNeedQuit) {
				connected = false;
				break;
			}
			try {
				Thread.sleep(1L);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (i >= 20000) {
				connected = false;
				break;
			}
			i++;
		}
		// A failure, quit or timeout disconnects, so no half-open gatt is left.
		if (!connected) {
			disconnectGatt();
		}
		return connected;
	}

	@Override
	public void close2() {
		PosLog.warn("[VPosBluetooth_ble] close()");
		// Only signals the loops in open(), readNormalResponse and readUpdateResponse to stop; the
		// gatt itself is left alone.
		this.isNeedQuit = true;
		if (connected) {
			synchronized (this.lock) {
				connected = false;
			}
		}
	}

	@Override
	public void close() {
		// The state is reset first so isConnected() turns false for any read loop still running,
		// then the gatt is disconnected and released.
		this.connectionState = ConnectionState.NONE;
		close2();
		disconnectGatt();
		if (this.bluetoothGatt != null) {
			this.bluetoothGatt.close();
			this.bluetoothGatt = null;
		}
	}

	@Override
	public byte[] readRaw() {
		// Update mode picks the 'D''P' frame reader, otherwise the 'M' frame reader. Any exception
		// yields an empty array, the same as no data.
		try {
			byte[] b;
			if (this.isUpgrading) {
				PosLog.debug("Read:readUpdateResponse");
				b = readUpdateResponse();
			}
			else {
				PosLog.debug("Read:readNormalResponse");
				b = readNormalResponse();
			}
			return b;
		}
		catch (Exception ex) {
			return new byte[0];
		}
	}

	@Override
	public void writeRaw(byte[] data) {
		setReceiver2(false);
		PosLog.error("Write:" + ByteUtils.bytesToHex(data));
		int len = data.length;
		if (len == 0) {
			return;
		}
		// Data is sent in 16-byte writes 20 ms apart, then any remainder. For example 40 bytes go
		// out as 16, 16 and 8. Empty data is dropped; data of any other length is sent.
		int count = len / 16;
		for (int i = 0; i < count; i++) {
			byte[] b = new byte[16];
			System.arraycopy(data, i * 16, b, 0, 16);
			// If a chunk is not accepted, the rest of the data is not sent.
			if (!writeChunk(ByteUtils.bytesToHex(b))) {
				return;
			}
			len -= 16;
			try {
				Thread.sleep(20L);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (len != 0) {
			byte[] b2 = new byte[len];
			// The remainder starts right after the last full chunk; for 40 bytes that is offset
			// 32, giving 8 bytes.
			System.arraycopy(data, count * 16, b2, 0, len);
			writeChunk(ByteUtils.bytesToHex(b2));
		}
	}

	@Override
	public void messageHandler(String receiveMsg) {
		// Any message passed here disconnects the gatt.
		disconnectGatt();
	}

	// Drop any partially accumulated receive response data.
	@Override
	public void onReceiveFailed() {
		this.receiveLength = 0;
		// Also zeroes the first four bytes, where the frame marker and length header sit.
		for (int i = 0; i < 4; i++) {
			this.receiveBuffer[i] = 0;
		}
	}

	// closingGatt blocks re-entry. A disconnect is issued only when an address, an adapter and a
	// gatt all exist, and the gatt is later closed in onConnectionStateChange when the
	// disconnected state arrives. Clearing lastAddress forces a new connectGatt on the next open.
	public final void disconnectGatt() {
		if (this.closingGatt) {
			return;
		} else {
			this.closingGatt = true;
			String path = this.address;
			if (path != null && !"".equals(path)) {
				if (this.mBluetoothAdapter != null && this.bluetoothGatt != null) {
					this.lastAddress = "";
					Log.w("VPosBluetoothBLE", "BluetoothAdapter disconnect");
					this.bluetoothGatt.disconnect();
					Log.w("VPosBluetoothBLE", "BluetoothAdapter close");
				} else {
					Log.w("VPosBluetoothBLE", "BluetoothAdapter not initialized");
				}
			}

			this.closingGatt = false;
		}
	}

	// Append incoming notification data to the receive buffer and dispatch a complete frame to the controller.
	public static void handleReceivedData(BleChannel channel, byte[] b) {
		PosLog.debug("Thread:" + Thread.currentThread());
		int data_len = b.length;
		// A chunk that would push the buffer past 10240 bytes is dropped entirely, not truncated.
		if (channel.receiveLength + data_len > 10240) {
			return;
		}
		System.arraycopy(b, 0, channel.receiveBuffer, channel.receiveLength, data_len);
		channel.receiveLength += data_len;
		byte[] temp = new byte[data_len];
		System.arraycopy(b, 0, temp, 0, data_len);
		PosLog.debug("MESSAGE_READ>>" + data_len + ", " + ByteUtils.bytesToHex(temp));
		// When receiving is off, bytes are only buffered and left for the read methods to collect.
		if (!channel.isReceiver) {
			return;
		}
		channel.isNeedQuit = false;
		byte[] bData = null;
		parse:
		{
			try {
				if (!channel.isConnected()) {
					PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
					break parse;
				}
				// The outcome is coded in bData: null when not connected, empty for a bad marker
				// or an exception, one byte when more bytes than declared arrived, or the complete
				// frame. An incomplete frame returns early and keeps its bytes.
				int len = channel.receiveLength;
				if (len > 0 && len != channel.lastLength) {
					byte[] b_duplicate = new byte[len];
					System.arraycopy(channel.receiveBuffer, 0, b_duplicate, 0, len);
				}
				channel.lastLength = len;
				if (len > 3) {
					// Frame layout: byte 0 is 'M', bytes 1 and 2 give the payload length with byte
					// 1 as the high byte, and the total is that length plus 4. For header bytes
					// 0x01 0x2C that is 256 + 44 + 4 = 304 bytes.
					if ((char) channel.receiveBuffer[0] != 'M') {
						bData = new byte[0];
						break parse;
					}
					channel.expectedLength = channel.receiveBuffer[2];
					// Java bytes are signed, so a low byte such as 0xC8 reads as -56 and becomes
					// 200 after adding 256.
					if (channel.expectedLength < 0) {
						channel.expectedLength += 256;
					}
					channel.expectedLength += channel.receiveBuffer[1] * 256;
					channel.expectedLength += 4;
					int need_read_len = channel.expectedLength;
					// Fewer bytes than expected returns without dispatching, keeping the buffered
					// bytes until the rest arrives.
					if (need_read_len == len) {
						channel.completeFrame = new byte[len];
						System.arraycopy(channel.receiveBuffer, 0, channel.completeFrame, 0, len);
					}
					else if (need_read_len < len) {
						bData = new byte[1];
						break parse;
					}
					else {
						return;
					}
				}
				else {
					return;
				}
				if (channel.isNeedQuit) {
					PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
					channel.completeFrame = new byte[0];
				}
			}
			catch (Exception e) {
				channel.completeFrame = new byte[0];
				e.printStackTrace();
			}
			bData = channel.completeFrame;
		}
		// Each failure code resets the buffer so the next frame starts from an empty buffer.
		if (bData == null) {
			PosLog.debug("没有连接");
			channel.onReceiveFailed();
			return;
		}
		if (bData.length == 0) {
			PosLog.debug("b.length == 0");
			channel.onReceiveFailed();
			return;
		}
		if (bData.length == 1) {
			PosLog.debug("b.length ==1");
			channel.onReceiveFailed();
			return;
		}
		channel.setReceiver2(false);
		PosLog.error("doTrade()setReceiver(false);");
		// Header state is reset here. The buffer itself is emptied by the next writeChunk.
		channel.expectedLength = 0;
		channel.lastLength = 0;
		ApduResponse apduResponse = channel.parsePacket(bData);
		if (apduResponse == null || apduResponse.isEmpty()) {
			return;
		}
		int mod;
		String key1;
		String key2;
		try {
			// After parsing, offset 2 holds mod and offset 3 the length of key1, followed by key1
			// as text, a length byte, and key2, which is passed on as hex. With key1 length 3,
			// key1 spans offsets 4 to 6, key2's length sits at 7 and key2 starts at 8.
			mod = ByteUtils.bytesToInt(apduResponse.getSlice(2, 1));
			int lengthKey1 = ByteUtils.bytesToInt(apduResponse.getSlice(3, 1));
			key1 = new String(apduResponse.getSlice(4, lengthKey1));
			int lengthKey2 = ByteUtils.bytesToInt(apduResponse.getSlice(lengthKey1 + 4, 1));
			key2 = ByteUtils.bytesToHex(apduResponse.getSlice(lengthKey1 + 5, lengthKey2));
		}
		catch (Exception e) {
			// A bad length or an out-of-range slice logs the frame and drops it without calling
			// the controller.
			PosLog.error("MESSAGE_READ malformed:" + ByteUtils.bytesToHex(bData));
			return;
		}
		PosLog.debug("mod:" + mod);
		PosController posController = channel.controller;
		if (posController != null) {
			posController.handleMessage(mod, key1, key2);
		}
		PosLog.debug("MESSAGE_READ:" + ByteUtils.bytesToHex(bData));
		channel.setReceiver2(true);
	}

	// Used during firmware update to read responses; primary data path uses readNormalResponse().
	public final byte[] readUpdateResponse() {
		int n = 0;
		byte[] bResult = new byte[0];
		try {
			// Reads only after a write has been accepted.
			if (!this.isWriting) {
				PosLog.debug("Read:!isWrite");
				return bResult;
			}
			byte[] bytes = new byte[2];
			// The loop spins without sleeping, re-reading receiveLength as the callback thread
			// raises it, until a full frame arrives, the connection drops or isNeedQuit is set.
			while (isConnected()) {
				if (this.isNeedQuit) {
					return new byte[0];
				}
				// The frame starts with 'D''P', and bytes 4 and 5 give the payload length n. The
				// whole frame is n + 12 bytes, so n = 20 means 32 bytes, and more bytes than that
				// returns empty.
				if (this.receiveLength >= 6) {
					if (this.receiveBuffer[0] != 68) {
						PosLog.debug("head[0] != 'D'");
						return new byte[0];
					}
					if (this.receiveBuffer[1] != 80) {
						PosLog.debug("head[1] != 'P'");
						return new byte[0];
					}
					int j = 4;
					for (int m = 0; m < 2; m++) {
						if (this.isNeedQuit) {
							PosLog.debug("超时超时超时超时超时6");
							return new byte[0];
						}
						bytes[m] = this.receiveBuffer[j];
						j++;
					}
					n = ByteUtils.bytesToInt(bytes);
					if (this.receiveLength > n + 12) {
						return new byte[0];
					}
				}
				// Keep waiting until the header is complete, unless no payload length is known.
				if (this.receiveLength < 13 && n != 0) {
					continue;
				}
				int frameLength = n + 12;
				if (this.receiveLength == frameLength) {
					byte[] read_buf = new byte[frameLength];
					System.arraycopy(this.receiveBuffer, 0, read_buf, 0, frameLength);
					PosLog.debug("Read: " + ByteUtils.bytesToHex(read_buf));
					// The checksum is the XOR of every byte except index 11, compared with byte 11
					// itself. A mismatch returns empty.
					int crc = 0;
					for (int i = 0; i < frameLength; i++) {
						if (i != 11) {
							crc ^= read_buf[i];
						}
					}
					PosLog.debug("crc: " + crc + ", check: " + ((int) read_buf[11]));
					if (crc != read_buf[11]) {
						PosLog.debug("-------crc error------------- " + crc);
						return new byte[0];
					}
					return read_buf;
				}
			}
			PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
			return bResult;
		}
		catch (Exception e) {
			PosLog.error("Read:" + e.toString());
			bResult = new byte[0];
			e.printStackTrace();
		}
		return bResult;
	}

	// Parse incoming notification data and extract complete response messages according to the length prefix.
	public final byte[] readNormalResponse() {
		int len_read = 0;
		byte[] bResult = new byte[0];
		try {
			// Proceeds only when receiving is on or a write was accepted.
			if (!this.isReceiver && !this.isWriting) {
				PosLog.error("readNormalResponse--isReceiver--isWrite" + this.isReceiver + " " + this.isWriting);
				return bResult;
			}
			// Spins without sleeping until the buffer holds exactly one 'M' frame. A wrong marker
			// or surplus bytes end the loop with an empty result, as do disconnection and
			// isNeedQuit.
			while (true) {
				if (!isConnected()) {
					PosLog.debug("[VPosBluetooth_2mode--]read >> is not connected");
					return new byte[0];
				}
				int len = this.receiveLength;
				if (len > 0 && len != len_read) {
					byte[] read_buf = new byte[len];
					System.arraycopy(this.receiveBuffer, 0, read_buf, 0, len);
				}
				if (len > 3) {
					if ((char) this.receiveBuffer[0] != 'M') {
						PosLog.debug("[VPosBluetoothble--]read_buf[0] != 'M'");
						break;
					}
					// Same length formula as in handleReceivedData, e.g. header 0x00 0x10 gives 16
					// + 4 = 20 bytes.
					int need_read_len = (this.receiveBuffer[2] < 0 ? this.receiveBuffer[2] + 256 : this.receiveBuffer[2]) + (this.receiveBuffer[1] * 256) + 4;
					if (need_read_len != len) {
						if (need_read_len < len) {
							PosLog.warn("[VPosBluetooth_2mode--]need_read_len < len");
							break;
						}
					}
					else {
						bResult = new byte[len];
						System.arraycopy(this.receiveBuffer, 0, bResult, 0, len);
						break;
					}
				}
				if (this.isNeedQuit) {
					PosLog.warn("[VPosBluetooth_2mode--]read >> isNeedQuit");
					return new byte[0];
				}
				len_read = len;
			}
		}
		catch (Exception e) {
			bResult = new byte[0];
			PosLog.debug("[VPosBluetoothble--]" + e.toString());
			e.printStackTrace();
		}
		PosLog.warn("VposBle Read:" + ByteUtils.bytesToHex(bResult));
		return bResult;
	}

	public boolean isConnected() {
		return this.connectionState == ConnectionState.ACTION_GATT_CONNECTED;
	}

	public final boolean writeChunk(String param) {
		// Empties the receive buffer first so the reply to this chunk lands at offset 0.
		onReceiveFailed();

		isWriting = false;
		BluetoothGatt gatt = bluetoothGatt;
		BluetoothGattCharacteristic characteristic = writeCharacteristic;
		if (param.length() > 0 && gatt != null && characteristic != null) {
			gatt.setCharacteristicNotification(characteristic, true);
			characteristic.setValue(ByteUtils.hexToBytes(param));
			// Write type 1 is WRITE_TYPE_NO_RESPONSE. The returned true means only that the write
			// was started.
			characteristic.setWriteType(1);
			isWriting = gatt.writeCharacteristic(characteristic);
		}

		return isWriting;
	}

	// This class assigns only NONE, ACTION_GATT_CONNECTING, ACTION_GATT_CONNECTED,
	// ACTION_GATT_DISCONNECTED and ACTION_GATT_CONNECTFAIL.
	public enum ConnectionState {
		NONE,
		ACTION_GATT_CONNECTED,
		ACTION_GATT_DISCONNECTED,
		ACTION_GATT_SERVICES_DISCOVERED,
		ACTION_DATA_AVAILABLE,
		EXTRA_DATA,
		ACTION_GATT_CONNECTING,
		ACTION_GATT_CONNECTFAIL
	}
}
