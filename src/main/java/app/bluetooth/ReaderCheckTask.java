package app.bluetooth;

import app.payment.CardTradeHandler;

/**
 * Dispatches a controller event for which the handler does no work.
 */
public class ReaderCheckTask implements Runnable {

    public final PosController controller;

    public ReaderCheckTask(PosController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        PosController.Callback callback = controller.callback;
        if (callback != null) {
            // the handler has no work for this event
            CardTradeHandler handler = (CardTradeHandler) callback;
        }
    }
}
