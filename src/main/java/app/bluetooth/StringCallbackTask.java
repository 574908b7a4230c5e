package app.bluetooth;

import app.payment.CardTradeHandler;

public class StringCallbackTask implements Runnable {
    public final String message;
    public final PosController owner;

    /**
     * POS 设备回调处理.
     * @param posController  controller holding the callback
     * @param msg message
     */
    public StringCallbackTask(PosController posController, String msg) {
        this.owner = posController;
        this.message = msg;
    }

    @Override
    public void run() {
        PosController.PosCallback callback = this.owner.callback;
        // Only runs when a callback is set; the callback is assumed to be a CardTradeHandler, and
        // the cast throws otherwise.
        if (callback != null) {
            // the trade handler takes no action for this result
            CardTradeHandler handler = (CardTradeHandler) callback;
        }
    }
}
