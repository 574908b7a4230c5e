package app.bluetooth;

import app.payment.CardTradeHandler;

/**
 * Only runs when a listener is set, and only casts it. A listener of another type throws
 * ClassCastException on this thread.
 */
public class StatusCheckTask implements Runnable {
    public final PosController controller;
    public final String data;

    public StatusCheckTask(PosController controller, String data) {
        this.controller = controller;
        this.data = data;
    }

    @Override
    public void run() {
        if (controller.listener != null) {
            // Only the listener's type is checked; the handler does nothing further here.
            CardTradeHandler handler = (CardTradeHandler) controller.listener;
        }
    }
}
