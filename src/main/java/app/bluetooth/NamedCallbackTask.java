package app.bluetooth;

import app.payment.CardTradeHandler;

/**
 * Runnable that holds a String for a PosController; when a callback is set, run only casts it to
 * CardTradeHandler, which throws ClassCastException for any other type.
 */
public class NamedCallbackTask implements Runnable {
    public final String message;
    public final PosController owner;

    public NamedCallbackTask(PosController posController, String text) {
        this.owner = posController;
        this.message = text;
    }

    @Override
    public void run() {
        PosController.PosCallback callback = this.owner.callback;
        if (callback != null) {
            // the trade handler takes no action for this result
            CardTradeHandler handler = (CardTradeHandler) callback;
        }
    }
}
