/*
 * Runnable pairing a PosController with a connected flag; when the callback is non-null, running
 * it only casts that callback, so a non-CardTradeHandler callback throws ClassCastException.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class ConnectNotifyTask implements Runnable {
    public final PosController holder;
    public final boolean connected;

    public ConnectNotifyTask(PosController holder, boolean connected) {
        this.holder = holder;
        this.connected = connected;
    }

    @Override
    public void run() {

        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
