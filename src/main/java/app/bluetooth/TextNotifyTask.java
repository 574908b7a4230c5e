/*
 * Runnable carrying a PosController and a text string; when run with a callback present it only
 * casts that callback, throwing ClassCastException unless it is a CardTradeHandler.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class TextNotifyTask implements Runnable {
    public final PosController holder;
    public final String text;

    public TextNotifyTask(PosController holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
