/*
 * Runnable that holds a Hashtable for a PosController; run reads the controller's current callback
 * and, when one is set, casts it to CardTradeHandler, which throws ClassCastException for any
 * other callback type.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

import java.util.Hashtable;

public class HashtableCallbackTask implements Runnable {
    public final Hashtable pending;
    public final PosController owner;

    public HashtableCallbackTask(PosController posController, Hashtable table) {
        this.owner = posController;
        this.pending = table;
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
