/*
 * Runs a PIN-entry result through the trade handler's controller. It drops an empty PIN block,
 * stops early when the transaction's status demands a PIN and none arrived, writes the block and
 * KSN into the transaction map, then either shows account options or starts processing, based on
 * the acquirer and the card's BIN. The transaction map must already hold "PINStatus" and
 * "maskedPAN". Any exception inside run, including a missing key, goes to ErrorReporter instead of
 * being thrown.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;
import app.payment.ErrorReporter;
import app.payment.Logger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Hands the PIN entry result to the trade handler. The PIN block and KSN are
 * stored in the transaction data; then either an account type is asked for
 * (when the acquirer and the card's BIN call for it) or processing goes on.
 */
public class PinResultTask implements Runnable {
    public PinResultTask(PosController owner, Hashtable result) {
        this.owner = owner;
        this.result = result;
    }

    public void run() {
        if (owner.callback == null)
            return;
        // This cast happens before the try block, so a callback of any other type throws
        // ClassCastException out of run.
        CardTradeHandler handler = (CardTradeHandler) owner.callback;
        Hashtable decipherData = result;
        try {
            Logger.logInfo((new StringBuilder()).append("onReturnGetPinResult :--------------------").append(decipherData.keySet()).toString());
            String pinBlock = null;
            // A missing "pinBlock" key leaves this null, so startsWith throws
            // NullPointerException, which the catch below reports.
            String rawPinBlock = (String)decipherData.get("pinBlock");
            // a block starting with "0000" or shorter than 10 chars means no PIN was entered
            if(rawPinBlock.startsWith("0000") || rawPinBlock.length() < 10)
                pinBlock = null;
            else
                pinBlock = (String)decipherData.get("pinBlock");
            String ksn = (String)decipherData.get("pinKsn");
            Map map = handler.controller.getTransactionMap();
            String pinStatusStr = (String)map.get("PINStatus");
            // The int status is compared in its decimal string form; only a missing PIN combined
            // with that status stops the flow here.
            if(pinBlock == null && pinStatusStr.equals(String.valueOf(handler.pinRequiredStatus))) {
                handler.controller.sendHandlerMessage(handler.pinRequiredStatus);
                return;
            }
            String pinBlockStr = (new StringBuilder()).append("get pin result\nPIN KSN: ").append(ksn).append("\n").toString();
            // The log shows "****" or null, never the block itself.
            Logger.logDebug((new StringBuilder()).append(pinBlockStr).append("pinBlock: ").append(pinBlock == null ? null : "****").append("\n").toString());
            map.put("DFAE04", pinBlock);
            map.put("DFAE05", ksn);
            String maskedPAN = (String)map.get("maskedPAN");
            // The first six digits of the masked PAN form the BIN; a PAN shorter than six
            // characters throws here.
            String BIN = maskedPAN.substring(0, 6);
            Logger.logDebug((new StringBuilder()).append("BIN : ").append(BIN).append("\n").append(handler.controller.checkTipBinStatus(BIN)).toString());
            boolean HDFCAcc = false;
            if (handler.controller.getAcquirerName().equals("HDFC")) {
                HashMap<String,Boolean> hash = (HashMap<String,Boolean>) handler.controller.checkTipBinStatus(BIN);
                if (hash.get("AccSelection").equals(true)) {
                    // The capacity of twice the entry count keeps the copy of the raw result from
                    // resizing.
                    handler.controller.extraParams = new HashMap<>(decipherData.size() * 2);
                    handler.controller.extraParams.putAll(decipherData);
                    HDFCAcc = true;
                    handler.controller.sendCommand("Select App..");
                    String[] options = { "Saving", "Current", "Checking" };
                    handler.controller.showOptions(options);
                }

            }
            // Reached when the acquirer name differs or the BIN's "AccSelection" flag is false.
            if (!HDFCAcc) {
                Logger.logDebug("inside else");
                handler.controller.sendCommand("Processing...");
                handler.controller.handleValidTransaction();
            }
        } catch (Exception e) {
            new ErrorReporter(e, " ---onReturnGetPinResult", handler.controller);
        }
    }

    private final PosController owner;
    private final Hashtable result;
}
