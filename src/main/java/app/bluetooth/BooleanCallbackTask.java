/*
 * Runnable that holds a boolean for a PosController; when a callback is set, run only casts it to
 * CardTradeHandler, which throws ClassCastException for any other callback type.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class BooleanCallbackTask implements Runnable {
    public final boolean flag;
    public final PosController owner;

    public BooleanCallbackTask(PosController posController, boolean success) {
        this.owner = posController;
        this.flag = success;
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
