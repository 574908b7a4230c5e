/*
 * Runnable that, when the controller has a listener, sets the card reader's trade mode to
 * UNALLOWED_LOW_TRADE and then starts a trade with 30 passed to doTrade. Any exception is handed
 * to ErrorReporter with the controller.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;
import app.payment.ErrorReporter;
import app.payment.Logger;

public class SetSleepTimeTask implements Runnable {
    public final PosController controller;
    public final boolean flag;

    public SetSleepTimeTask(PosController posController, boolean z) {
        this.controller = posController;
        this.flag = z;
    }

    @Override
    public void run() {
        // Nothing happens without a listener, and the listener is cast to CardTradeHandler before
        // use.
        if (this.controller.listener != null) {
            CardTradeHandler cardTradeHandler = (CardTradeHandler) this.controller.listener;
            try {
                Logger.logInfo("------------onReturnSetSleepTimeResult-----------------");
                cardTradeHandler.reader.setTradeMode(PosController.SwipeMode.UNALLOWED_LOW_TRADE);
                cardTradeHandler.reader.doTrade(30);
            } catch (Exception e) {
                new ErrorReporter(e, " onReturnSetSleepTimeResult", cardTradeHandler.controller);
            }
        }
    }
}
