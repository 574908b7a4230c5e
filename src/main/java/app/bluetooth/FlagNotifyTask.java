/*
 * Runnable that keeps a PosController and a flag value; with a callback set, run performs only the
 * CardTradeHandler cast and changes nothing, so other callback types throw ClassCastException.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class FlagNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean flag;

    public FlagNotifyTask(PosController holder, boolean flag) {
        this.holder = holder;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
