/*
 * Runnable that updateEmvRid posts on the controller's handler, carrying the controller and
 * whether the RID update response reported status 0, and reading the controller's callback when
 * run.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

/**
 * Posted on the controller's handler after an EMV RID update.
 */
public class SessionResultRunnable implements Runnable {
    public final PosController session;
    public final boolean success;

    public SessionResultRunnable(PosController session, boolean success) {
        this.session = session;
        this.success = success;
    }

    @Override
    public void run() {
        PosController.PosCallback callback = session.callback;
        if (callback != null && ((CardTradeHandler) callback) == null) {
            throw null;
        }
    }
}
