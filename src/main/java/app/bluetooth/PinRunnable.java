/*
 * When run, asks the controller's trade listener, treated as a CardTradeHandler, to print a PIN
 * line; it does nothing when no listener is set.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class PinRunnable implements Runnable {
    public final PosController controller;

    public PinRunnable(PosController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        PosController.TradeListener listener = controller.tradeListener;
        if (listener != null) {
            ((CardTradeHandler) listener).printPinLine();
        }
    }
}
