/*
 * Application subclass holding one process-wide serial port. openSerialPort creates it on the
 * first call from the driver path and baud rate, and later calls return that same port whatever
 * arguments they pass.
 */
package app.bluetooth;

import android.app.Application;

import android_serialport_sdk.DspSerialPort;

import java.io.File;
import java.io.IOException;

public class BridgeApplication extends Application {
    public static DspSerialPort serialPort = null;

    public static DspSerialPort openSerialPort(String driver, int baudrate) throws IOException {
        if (serialPort == null) {
            File openFor = new File(driver);
            serialPort = new DspSerialPort(true, openFor.getAbsolutePath(), openFor, baudrate, 0);
        }
        return serialPort;
    }
}
