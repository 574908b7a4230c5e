/*
 * Runnable holding a PosController and a PosController.ResponseKind; when run with a non-null
 * callback it only casts that callback, so a callback that is not a CardTradeHandler throws
 * ClassCastException, and run does not read the result kind.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

public class ResultNotifyTask implements Runnable {
    public final PosController holder;
    public final PosController.ResponseKind resultType;

    public ResultNotifyTask(PosController holder, PosController.ResponseKind resultType) {
        this.holder = holder;
        this.resultType = resultType;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            // Only requires the callback to be a CardTradeHandler.
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
        }
    }
}
