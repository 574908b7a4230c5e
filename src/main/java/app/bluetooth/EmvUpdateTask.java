/*
 * Reports an EMV update result to the CardTradeHandler behind a PosController's callback and does
 * nothing when no callback is set. On success it sends handler message 1021, or 1023 when the
 * controller's outputListener equals cash withdrawal or balance enquiry. On failure it records a
 * false emvUpdateResult with code MD33.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;
import app.payment.Logger;
import app.payment.PaymentMode;

//update emv
public class EmvUpdateTask implements Runnable {
    public final PosController owner;
    public final boolean emvSuccess;

    public EmvUpdateTask(PosController posController, boolean success) {
        this.owner = posController;
        this.emvSuccess = success;
    }

    @Override
    public void run() {
        PosController.PosCallback callback = this.owner.callback;
        if (callback != null) {
            boolean isUpdateEmv = this.emvSuccess;
            CardTradeHandler handler = (CardTradeHandler) callback;
            Logger.logError("On update emv ::: " + isUpdateEmv);
            if (isUpdateEmv) {
                if (!handler.controller.outputListener.equals(PaymentMode.CASH_WITHDRAWAL)
                        && !handler.controller.outputListener.equals(PaymentMode.BALANCE_ENQUIRY)) {
                    handler.controller.sendHandlerMessage(1021);
                } else {
                    handler.controller.sendHandlerMessage(1023);
                }
            } else {
                handler.controller.setResultData("emvUpdateResult", Boolean.FALSE, "MD33", "Update EMV Failed.", "NA", "NA", null);
            }
        }
    }
}
