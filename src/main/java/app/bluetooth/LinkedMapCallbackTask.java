package app.bluetooth;

import app.payment.CardTradeHandler;

import java.util.LinkedHashMap;

/**
 * Runnable that holds a LinkedHashMap for a PosController; run reads the controller's current
 * callback and, when one is set, casts it to CardTradeHandler, which throws ClassCastException for
 * any other callback type.
 */
public class LinkedMapCallbackTask implements Runnable {
    public final LinkedHashMap map;
    public final PosController owner;

    public LinkedMapCallbackTask(PosController posController, LinkedHashMap linkedHashMap) {
        this.owner = posController;
        this.map = linkedHashMap;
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
