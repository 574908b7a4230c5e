/*
 * Runnable that keeps a PosController and a boolean state; run does nothing while the callback is
 * null and otherwise only casts it, failing for non-CardTradeHandler callbacks.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class ErrorNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean state;

    public ErrorNotifyTask(PosController holder, boolean state) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
