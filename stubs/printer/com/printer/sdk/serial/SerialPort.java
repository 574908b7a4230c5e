package com.printer.sdk.serial;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.printer.PrinterPort;

/**
 * Stand-in for the thermal printer's serial port (a device): it keeps every byte written, so a
 * run can read back what was printed, and answers status queries with "ready" (0).
 */
public class SerialPort implements PrinterPort {
    public static final ByteArrayOutputStream written = new ByteArrayOutputStream();
    public final File device;
    public boolean opened;

    public SerialPort(File device, int baudRate, int dataBits, int stopBits, Handler handler) {
        this.device = device;
    }

    public boolean open() {
        return opened = true;
    }

    public int write(byte[] data) {
        written.write(data, 0, data.length);
        return data.length;
    }

    public int read(byte[] buffer) {
        buffer[0] = 0;
        return 1;
    }
}
