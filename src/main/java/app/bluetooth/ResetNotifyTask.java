/*
 * Runnable holding only a PosController; running it with a callback set performs the
 * CardTradeHandler cast and nothing more, throwing ClassCastException for other types.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class ResetNotifyTask implements Runnable {
    public final PosController holder;

    public ResetNotifyTask(PosController holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
