package app.reader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import app.reader.protocol.ReaderListener;

/**
 * Stand-in for the second card reader's connection: keeps the hex of the bytes read from it.
 */
public class ReaderConnection {
    public final InputStream input;
    public ReaderListener listener;
    public Timer timer;
    public TimerTask timeoutTask;
    public String receivedHex = "";

    public ReaderConnection(InputStream input) {
        this.input = input;
    }

    public int getReceivedLength() {
        return receivedHex.length() / 2;
    }

    /** Reads what the reader has sent so far. */
    public void read() throws IOException {
        StringBuilder hex = new StringBuilder(receivedHex);
        while (input.available() > 0) hex.append(String.format("%02X", input.read()));
        receivedHex = hex.toString();
    }
}
