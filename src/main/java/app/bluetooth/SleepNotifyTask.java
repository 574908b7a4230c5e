/*
 * Runnable holding a PosController and a sleeping flag; run skips everything while the callback is
 * null and otherwise only casts it, so a non-CardTradeHandler callback throws ClassCastException.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class SleepNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean sleeping;

    public SleepNotifyTask(PosController holder, boolean sleeping) {
        this.holder = holder;
        this.sleeping = sleeping;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
