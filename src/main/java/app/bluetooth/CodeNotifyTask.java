/*
 * Runnable storing a PosController, a preferMod flag, a message and a seconds count; when a
 * callback is present, run only casts it to CardTradeHandler, throwing ClassCastException for
 * other types, and reads none of the stored values.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class CodeNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean preferMod;
    public final String message;
    public final int seconds;

    public CodeNotifyTask(PosController holder, boolean preferMod, String message, int seconds) {
        this.holder = holder;
        this.preferMod = preferMod;
        this.message = message;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
