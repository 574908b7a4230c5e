package app.payment;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the USB devices attached to the phone, by name, for the reader's USB mode.
 */
public class UsbDeviceScanner {
    public static HashMap<String, UsbDevice> deviceMap = new HashMap<>();

    public ArrayList<String> scan(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Each scan replaces the shared static map. The returned names are keys into deviceMap for
        // fetching each UsbDevice, in no fixed order.
        deviceMap = manager.getDeviceList();
        return new ArrayList<>(deviceMap.keySet());
    }
}
