/*
 * Reports a decline as failure code MD23, with the controller's text for that code, and falls back
 * to the shared PaymentFlow.session when no controller was passed.
 */
package app.payment;

/**
 * Reports a transaction that the second card reader declined.
 */
public class DeclineTask implements Runnable {
    public final PosApplication controller;
    public final String reason;

    public DeclineTask(PosApplication controller, String reason) {
        this.controller = controller;
        this.reason = reason;
    }

    @Override
    public void run() {
        PosApplication target = controller != null ? controller : PaymentFlow.session;
        target.setResultData(reason, false, "MD23", target.getFieldValue("MD23"), "", "", null);
    }
}
