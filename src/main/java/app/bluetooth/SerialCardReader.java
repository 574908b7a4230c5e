/*
 * Drives a card reader over a serial port as a single shared BaseDevice. open() gets the port
 * through BridgeApplication at 115200 baud, takes its streams and starts a ReadThread that passes
 * each read of up to 64 bytes to listener. close2() stops the thread, closes the port held by
 * BridgeApplication and both streams, and clears opened so that open() can run again. Bytes read
 * while listener is null are dropped. writeRaw does nothing, and readRaw, getPath and isReady
 * return fixed values.
 */
package app.bluetooth;

import android_serialport_sdk.DspSerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * Serial port card reader device
 */
public class SerialCardReader extends BaseDevice {
    public interface ReadListener {
        void onRead(byte[] data, int size, int readCount);
    }
    public boolean opened = false;
    public int readCount = 0;
    public OutputStream out;
    public InputStream in;
    public DspSerialPort port;
    public ReadThread readThread;
    public ReadListener listener;
    public static SerialCardReader instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SerialCardReader getInstance() {
        if (instance == null) {
            instance = new SerialCardReader();
        }
        return instance;
    }

    /**
     * Open device
     *
     * @return true once the device is marked as opened
     */
    @Override
    public boolean open() {

        // Opening again while open returns true without reopening the port or starting another
        // read thread.
        if (opened) {
            return opened;
        }
        String pathString = this.portPath;
        try {
            port = BridgeApplication.openSerialPort(pathString, 115200);
            out = port.c;
            in = port.b;

            readThread = new ReadThread();
            readThread.start();
        } catch (SecurityException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (InvalidParameterException e) {
            return false;
        }
        // The device is marked opened only when opening succeeded, so a failed open can be retried.
        opened = true;

        return true;
    }

    /**
     * Close device
     */
    @Override
    public void close2() {

        this.timedOut = true;
        if (this.readThread != null) {
            // The read loop checks the interrupt flag between reads.
            this.readThread.interrupt();
        }

        // Closes the port that BridgeApplication holds, not this.port, and clears both references.
        if (BridgeApplication.serialPort != null) {
            BridgeApplication.serialPort.close();
            BridgeApplication.serialPort = null;
        }
        port = null;
            try {
                if (this.out != null) {
                    this.out.close();
                }
                if (this.in != null) {
                    this.in.close();
                }
            } catch (IOException e) {
            }
        opened = false;
    }

    @Override
    public void release() {
        close2();
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setPath(String path) {
        this.portPath = path;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * open() uses this path; setPath replaces it, while getPath still returns null.
     */
    public String portPath = "/dev/ttyS3";


    @Override
    public void writeRaw(byte[] data) {

    }

    @Override
    public byte[] readRaw() {
        return null;
    }

    /**
     * reading thread, passes received bytes to the listener.
     */
    public class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                try {
                    // A fresh 64-byte array is used on each pass, so the listener may keep the
                    // array it receives.
                    byte[] buffer = new byte[64];
                    // The thread ends if no input stream is set.
                    if (in == null) {
                        return;
                    }
                    int size = in.read(buffer);
                    if (size > 0 && listener != null) {
                        listener.onRead(buffer, size, readCount);
                    }
                } catch (IOException e) {
                    // A read error ends the thread, but opened stays true, so open() will not
                    // start a new thread until close2 has run.
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
