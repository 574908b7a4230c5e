package app.payment;

import java.io.IOException;

/**
 * Opens the session of the second card reader on its socket and keeps reading what it sends.
 */
public class SocketReader implements Runnable {
    public final PosApplication controller;

    public SocketReader(PosApplication controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The connect step runs on this thread first, and reading starts only if it left a
        // connected socket.
        new ConnectTask(controller).run();
        try {
            while (controller.bluetoothSocket != null && controller.bluetoothSocket.isConnected()) {
                controller.cardReader.reader.read();
                // Reads pause 50 ms apart. An IOException or an interrupt ends reading for good.
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
