/*
 * Runnable that, when run, reads the terminal's listener once and casts it to CardTradeHandler
 * when it is set; a null listener passes without effect, and the device is only stored.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.payment.CardTradeHandler;

public class DeviceBondChecker implements Runnable {
    public final PosController terminal;
    public final BluetoothDevice device;

    public DeviceBondChecker(PosController terminal, BluetoothDevice device) {
        this.terminal = terminal;
        this.device = device;
    }

    @Override
    public void run() {
        // The listener is copied to a local so the null test and the cast act on the same
        // reference.
        PosController.DeviceListener listener = terminal.listener;
        // Fails with a ClassCastException if the listener is not a CardTradeHandler.
        if (listener != null && (CardTradeHandler) listener == null) {
            throw null;
        }
    }
}
