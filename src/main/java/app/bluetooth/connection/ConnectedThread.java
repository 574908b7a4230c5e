package app.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the reader's bytes from the open socket and hands each chunk to the listener.
 */
public class ConnectedThread extends Thread {
    public interface ConnectionListener {
        void onStateChanged(ConnectState.BluetoothConnectState state);

        void onDataReceived(byte[] data, int byteCount);
    }

    public final BluetoothSocket socket;
    public final ConnectionListener listener;
    public volatile boolean running;
    public InputStream inputStream;
    public OutputStream outputStream;

    public ConnectedThread(BluetoothSocket socket, ConnectionListener listener) {
        this.socket = socket;
        this.listener = listener;
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            listener.onStateChanged(ConnectState.BluetoothConnectState.CONNECTED_FAIL);
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                int count = inputStream.read(buffer);
                if (count < 0) break;
                listener.onDataReceived(buffer, count);
            } catch (IOException e) {
                break;
            }
        }
        if (running) {
            ConnectState.state = ConnectState.BluetoothConnectState.DISCONNECTED;
            listener.onStateChanged(ConnectState.BluetoothConnectState.DISCONNECTED);
        }
    }

    public void cancel() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
