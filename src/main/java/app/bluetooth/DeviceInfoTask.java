/*
 * Receives a device-info Hashtable on the handler thread and, when a CardTradeHandler callback is
 * present, turns selected entries into labelled multi-line text. Each value is read by key, cast
 * to String and replaced by an empty string when absent. Each value is then appended as a label
 * followed by the value and a newline.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

import java.util.Hashtable;

/**
 * UI callback receiving device info.
 */
public class DeviceInfoTask implements Runnable {
    public final PosController holder;
    public final Hashtable info;

    public DeviceInfoTask(PosController holder, Hashtable info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
            Hashtable map = this.info;

            // Every stored value must be a String or absent, because any other type throws
            // ClassCastException at the cast.
            String track1 = map.get("isSupportedTrack1") == null ? "" : (String) map.get("isSupportedTrack1");
            String track2 = map.get("isSupportedTrack2") == null ? "" : (String) map.get("isSupportedTrack2");
            String track3 = map.get("isSupportedTrack3") == null ? "" : (String) map.get("isSupportedTrack3");
            String boot = map.get("bootloaderVersion") == null ? "" : (String) map.get("bootloaderVersion");
            String firmware = map.get("firmwareVersion") == null ? "" : (String) map.get("firmwareVersion");
            String usb = map.get("isUsbConnected") == null ? "" : (String) map.get("isUsbConnected");
            String charging = map.get("isCharging") == null ? "" : (String) map.get("isCharging");
            String battery = map.get("batteryLevel") == null ? "" : (String) map.get("batteryLevel");
            String hardware = map.get("hardwareVersion") == null ? "" : (String) map.get("hardwareVersion");

            // This local shadows the info field, which is why the table is read through map; a
            // missing batteryLevel, for example, yields the line "Battery Level: ".
            String info = "";
            info += "Bootloader Version:" + boot + "\n";
            info += "Firmware Version: " + firmware + "\n";
            info += "USB:" + usb + "\n";
            info += "Charge:" + charging + "\n";
            info += "Battery Level: " + battery + "\n";
            info += "Hardware Version: " + hardware + "\n";
            info += "Track 1 Supported:" + track1 + "\n";
            info += "Track 2 Supported:" + track2 + "\n";
        }
    }
}
