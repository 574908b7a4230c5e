/*
 * Runnable holding a PosController and a Hashtable; run does not read the table and, when a
 * callback is set, only casts it, so a callback that is not a CardTradeHandler throws
 * ClassCastException.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

import java.util.Hashtable;

public class TableNotifyTask implements Runnable {
    public final PosController holder;
    public final Hashtable table;

    public TableNotifyTask(PosController holder, Hashtable table) {
        this.holder = holder;
        this.table = table;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
