/*
 * Runnable holding a PosController and a requested flag; running it with a callback set only casts
 * that callback, so any type other than CardTradeHandler throws ClassCastException.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class CancelNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean requested;

    public CancelNotifyTask(PosController holder, boolean requested) {
        this.holder = holder;
        this.requested = requested;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
