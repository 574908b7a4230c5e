package app.bluetooth.connection;

/**
 * The state of the reader's classic Bluetooth link, shared by the connect and read threads.
 */
public class ConnectState {
    public enum BluetoothConnectState {CONNECTED, CONNECTING, NOCONNECT, CONNECTED_FAIL, DISCONNECTED}

    public static volatile BluetoothConnectState state = BluetoothConnectState.NOCONNECT;
}
