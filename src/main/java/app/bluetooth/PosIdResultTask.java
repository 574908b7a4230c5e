/*
 * Records the POS id the reader reports and decides whether the EMV application list must be
 * reloaded, based on the payment mode and the profile name kept from the previous run. For cash
 * withdrawal and balance enquiry the stored profile ends up as "NSDL" plus the id; for other modes
 * it becomes the bare id. When the stored profile already matches, only a handler message is sent.
 * Otherwise a two-tag list is set as emvAppList and passed on through sendCommand, and message
 * 1701 follows.
 */
package app.bluetooth;

import java.util.ArrayList;
import java.util.Hashtable;

import app.payment.CardTradeHandler;
import app.payment.Logger;
import app.payment.PaymentMode;
import app.payment.PosApplication;

/**
 * Handles the reader's POS id result and picks the EMV configuration to use.
 */
public class PosIdResultTask implements Runnable {

    public final PosController controller;
    public final Hashtable resultData;

    public PosIdResultTask(PosController controller, Hashtable resultData) {
        this.controller = controller;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        PosController.Callback callback = this.controller.callback;
        if (callback != null) {
            Hashtable resultData = this.resultData;
            // The cast requires the callback to be a CardTradeHandler; any other callback type
            // throws ClassCastException here.
            CardTradeHandler handler = (CardTradeHandler) callback;
            String posId;
            // A result without a posId entry yields an empty id, so the profile names compared
            // below reduce to "" or "NSDL".
            if (resultData.get("posId") == null) {
                posId = "";
            } else {
                posId = (String) resultData.get("posId");
            }
            Logger.logInfo("onQposIdResult :--------------------" + posId);
            handler.controller.posId = posId;
            handler.emvTags = new ArrayList<>();
            if (!handler.controller.outputListener.equals(PaymentMode.CASH_WITHDRAWAL)
                    && !handler.controller.outputListener.equals(PaymentMode.BALANCE_ENQUIRY)) {
                // Example with posId "1234": a stored profile of "1234" in any case takes the
                // direct path and sends 1020, while "NSDL1234", anything containing "default" or
                // any other value takes the reload branch.
                if (!handler.controller.emvProfile.equalsIgnoreCase("NSDL" + posId) && !handler.controller.emvProfile.contains("default")
                        && handler.controller.emvProfile.equalsIgnoreCase(posId)) {
                    Logger.logDebug("Direct Sale " + handler.controller.emvProfile);
                    handler.controller.emvProfile = "" + posId;
                    handler.controller.sendHandlerMessage(1020);
                } else {
                    Logger.logDebug("Previous Transaction was NSDL but current is different");
                    handler.controller.emvProfile = "" + posId;
                    handler.emvTags.add("9F33E0F8C8");
                    handler.emvTags.add("9F150002");
                    PosApplication app = handler.controller;
                    app.emvAppList = handler.emvTags;
                    app.sendCommand("updating emv app...");
                    handler.controller.sendHandlerMessage(1701);
                }
            } else {
                // Example with posId "1234": only a stored "NSDL1234" in any case skips the
                // reload, and the profile is set to "NSDL1234" afterward in both branches.
                if (handler.controller.emvProfile.contains("NSDL") && handler.controller.emvProfile.equalsIgnoreCase("NSDL" + posId)) {
                    Logger.logDebug("Previous as well as Current Transaction is NSDL");
                    handler.controller.sendHandlerMessage(1023);
                } else {
                    Logger.logDebug("Previous Transaction was not NSDL EMV Update");
                    handler.emvTags.add("9F33604000");
                    handler.emvTags.add("9F156011");
                    PosApplication app = handler.controller;
                    app.emvAppList = handler.emvTags;
                    app.sendCommand("updating emv app...");
                    handler.controller.sendHandlerMessage(1701);
                }
                handler.controller.emvProfile = "NSDL" + posId;
            }
        }
    }
}
