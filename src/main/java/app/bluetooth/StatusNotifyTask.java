/*
 * Runnable that stores a PosController and the constructor's status argument as isStatus; with a
 * callback present, run only casts it to CardTradeHandler and fails with ClassCastException for
 * other types.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class StatusNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean isStatus;

    public StatusNotifyTask(PosController holder, boolean status) {
        this.holder = holder;
        this.isStatus = status;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
