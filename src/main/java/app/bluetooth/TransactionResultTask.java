package app.bluetooth;

import app.connectivity.NetworkUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.payment.CardTradeHandler;
import app.payment.ErrorReporter;
import app.payment.Logger;
import app.payment.StringPair;
import app.payment.PosApp;

/**
 * Handles a transaction result reported by the reader.
 */
public class TransactionResultTask implements Runnable {

    public final PosController controller;
    public final PosController.TransactionResult result;

    public TransactionResultTask(PosController controller,
                                 PosController.TransactionResult result) {
        this.controller = controller;
        this.result = result;
    }

    @Override
    public void run() {
        PosController.Callback callback = controller.callback;
        if (callback != null) {
            PosController.TransactionResult result = this.result;
            // The callback is assumed to be a CardTradeHandler; any other callback type throws
            // ClassCastException, which is not inside the try and so escapes run().
            CardTradeHandler handler = (CardTradeHandler) callback;
            PosApp.TransactionType updateTc = PosApp.TransactionType.UPDATE_TC;
            PosController.SwipeMode swipeOnly = PosController.SwipeMode.ONLY_SWIPE_CARD;
            try {
                // A pending error code takes precedence: it is reported and the reader's result is
                // not processed at all.
                if (!"".equalsIgnoreCase(handler.controller.getErrorCode().trim())) {
                    handler.controller.setResultData("setErrorCode", Boolean.FALSE, handler.controller.getErrorCode(),
                            handler.controller.getFieldValue(handler.controller.getErrorCode()), "", "", null);
                } else {
                    // only tag names are logged; the values hold card data
                    Logger.logDebug("**************8 transaction map" + handler.controller.getTransactionMap().keySet());
                    Logger.logDebug("************** transaction map 9F5B:::::"
                            + handler.controller.getTransactionMap().get("9F5B"));
                    // Asks the reader for the listed ICC tags; the TLV string comes back under the
                    // "tlv" key.
                    Hashtable hashtable = handler.reader.getIccTagData(0, 29,
                            "005A0095009A008A009B009C008200849F1A9F1E0050004F5F2A5F205F285F3000575F245F349F029F039F069F129F269F279F339F349F359F36");
                    Logger.logDebug("decoded data::" + hashtable.keySet());
                    HashMap<String, String> map = new HashMap<>();
                    // A null list leaves the map empty, so only the existing transaction map and
                    // the 8A entry below survive.
                    List<StringPair> list = NetworkUtils.splitTlv((String) hashtable.get("tlv"));
                    if (list != null) {
                        for (StringPair pair : list) {
                            // Tags are upper-cased so they match keys such as "9F5B" and "8A" used
                            // elsewhere in the map.
                            map.put(pair.first.toUpperCase(Locale.getDefault()), pair.second.toUpperCase());
                        }
                    }
                    // Freshly read tags overwrite earlier values with the same tag instead of
                    // replacing the whole map.
                    if (handler.controller.getTransactionMap() == null) {
                        handler.controller.setTransactionMap(map);
                    } else {
                        handler.controller.getTransactionMap().putAll(map);
                    }
                    // 8A is overwritten with the host's response code, so the card's own 8A from
                    // the TLV never stays in the map.
                    handler.controller.getTransactionMap().put("8A", handler.controller.getResponseCode());
                    Logger.logDebug("Final transaction map" + handler.controller.getTransactionMap().keySet());
                    Logger.logDebug("**************" + result);
                    handler.statusMessage = "";
                    String prefix = "Transaction "
                            + (handler.controller.getTransactionLabel() != null ? handler.controller.getTransactionLabel() : "")
                            + " ";
                    handler.statusMessage = prefix;
                    // Approved by the card: the outcome is still decided by the host response code
                    // and the host JSON "result".
                    if (result == PosController.TransactionResult.APPROVED) {
                        // The formatted total is discarded, but a non-numeric or null amount still
                        // throws here and ends in the error report.
                        String.format("%.2f",
                                Double.parseDouble(handler.controller.getAmount())
                                        + Double.parseDouble(handler.controller.getExtraAmount()));
                        // Only response code "3030" together with a host result of "success"
                        // completes the transaction with tcResult "1".
                        if (handler.controller.getResponseCode().equals("3030")
                                && "success".equalsIgnoreCase(handler.controller.getHostResponse().json.getString("result"))) {
                            handler.controller.sendCommand("Processing...");
                            Logger.logDebug("controller.getTransactionMap()" + handler.controller.getTransactionMap().keySet());
                            handler.controller.getTransactionMap().put("tcResult", "1");
                            handler.handleCvmResult();
                        } else if (handler.controller.getResponseCode().equals("3030")
                                && !"success".equalsIgnoreCase(handler.controller.getHostResponse().json.getString("result"))) {
                            // Host code "3030" without a "success" result hands the update-TC
                            // failure to the app instead of finishing.
                            handler.controller.handleUpdateFailure(updateTc);
                        } else {
                            handler.controller.sendCommand("Processing...");
                            Logger.logDebug("controller.getTransactionMap()" + handler.controller.getTransactionMap().keySet());
                            handler.controller.getTransactionMap().put("tcResult", "0");
                            handler.controller.getTransactionMap().put("8A", handler.controller.getResponseCode());
                            // Both branches send the same MD23 error; only the tag string passed
                            // to notifyError differs.
                            if ("3937".equalsIgnoreCase(handler.controller.getResponseCode())) {
                                handler.controller.setResultData("onRequestTransactionResult---else", Boolean.FALSE, "MD23",
                                        handler.controller.getFieldValue("MD23") + "\n" + handler.controller.getTransactionLabel(),
                                        "", "", new JSONObject(handler.controller.getResponseJson()));
                            } else {
                                handler.controller.setResultData("onRequestTransactionResult---3937 else", Boolean.FALSE, "MD23",
                                        handler.controller.getFieldValue("MD23") + "\n" + handler.controller.getTransactionLabel(),
                                        "", "", new JSONObject(handler.controller.getResponseJson()));
                            }
                        }
                    } else if (result == PosController.TransactionResult.FALLBACK) {
                        Logger.logInfo("********* inside FALLBACK:::::::::::::::;");
                        // FALLBACK, NOT_ICC and SELECT_APP_FAIL all restart the trade in
                        // swipe-only mode and set swipeRequested.
                        handler.statusMessage = handler.statusMessage + "Please swipe card now.";
                        handler.swipeOnly = true;
                        handler.reader.setCardTradeMode(swipeOnly);
                        handler.reader.doTrade();
                    } else if (result == PosController.TransactionResult.TERMINATED) {
                        handler.statusMessage = prefix + "Terminated";
                        // tcResult is set to "0" before either branch, so the update-failure path
                        // also sees a failed TC.
                        handler.controller.getTransactionMap().put("tcResult", "0");
                        if ("3030".equals(handler.controller.getResponseCode())) {
                            handler.controller.handleUpdateFailure(updateTc);
                        } else {
                            handler.cancelWithMessage(handler.statusMessage);
                        }
                    } else if (result == PosController.TransactionResult.DECLINED) {
                        Logger.logInfo("DECLINED----" + handler.controller.getResponseCode());
                        handler.statusMessage = handler.statusMessage + "Transaction Declined";
                        handler.controller.getTransactionMap().put("tcResult", "0");
                        Logger.logDebug("transaction id" + handler.controller.getTransactionId());
                        // A missing transaction id or "0" means no host transaction exists, so
                        // only the card decline is reported.
                        if (handler.controller.getTransactionId() != null && !"0".equals(handler.controller.getTransactionId())) {
                            if (handler.controller.getResponseCode() != null && "3030".equals(handler.controller.getResponseCode())) {
                                handler.controller.handleDeclinedUpdate(updateTc);
                            } else if (handler.controller.getResponseCode() != null && !"".equals(handler.controller.getResponseCode())) {
                                handler.controller.setResultData("DECLINED1", Boolean.FALSE, "MD23",
                                        handler.controller.getFieldValue("MD23") + "\n" + handler.controller.getTransactionLabel(),
                                        "", "", null);
                            } else {
                                handler.controller.setResultData("DECLINED2", Boolean.FALSE, "MD23",
                                        handler.controller.getFieldValue("MD23") + "\n" + handler.controller.getTransactionLabel(),
                                        "", "", null);
                            }
                        } else {
                            handler.controller.setResultData("DECLINED3", Boolean.FALSE, "MD23",
                                    handler.controller.getFieldValue("MD23") + "by card.", "", "",
                                    handler.controller.getResponseJson() != null
                                            ? new JSONObject(handler.controller.getResponseJson()) : null);
                        }
                    } else if (result == PosController.TransactionResult.CANCEL) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "Cancel");
                    } else if (result == PosController.TransactionResult.CAPK_FAIL) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "Fail (CAPK fail)");
                    } else if (result == PosController.TransactionResult.NOT_ICC) {
                        Logger.logInfo("********* inside FALLBACK:::::::::::::::;");
                        // Only NOT_ICC marks the transaction as a fallback on the app before
                        // asking for a swipe.
                        handler.controller.setFallback(true);
                        handler.statusMessage = handler.statusMessage + "Please swipe card now.";
                        handler.swipeOnly = true;
                        handler.controller.sendCommand("Unsupported chip card ");
                        handler.reader.setCardTradeMode(swipeOnly);
                        handler.reader.doTrade();
                    } else if (result == PosController.TransactionResult.SELECT_APP_FAIL) {
                        Logger.logInfo("********* inside FALLBACK:::::::::::::::;");
                        handler.statusMessage = handler.statusMessage + "Please swipe card now.";
                        handler.swipeOnly = true;
                        handler.reader.setCardTradeMode(swipeOnly);
                        handler.reader.doTrade();
                    } else if (result == PosController.TransactionResult.DEVICE_ERROR) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "Pos Error");
                    } else if (result == PosController.TransactionResult.CARD_NOT_SUPPORTED) {
                        handler.swipeOnly = true;
                        // Unlike the other fallbacks, this mode still accepts tap and insert, not
                        // just swipe.
                        handler.reader.setCardTradeMode(PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP);
                        handler.reader.doTrade();
                        handler.statusMessage = handler.statusMessage + "Card not support";
                        handler.controller.sendCommand("Please swipe card now.");
                    } else if (result == PosController.TransactionResult.MISSING_MANDATORY_DATA) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "DECLINED");
                    } else if (result == PosController.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "Card blocked or no EMV apps");
                    } else if (result == PosController.TransactionResult.INVALID_ICC_DATA) {
                        handler.cancelWithMessage(handler.statusMessage = prefix + "Invalid ICC data");
                    } else if (result == PosController.TransactionResult.NFC_TERMINATED) {
                        handler.statusMessage = prefix + "Terminated";
                        handler.controller.getTransactionMap().put("tcResult", "0");
                        handler.cancelWithMessage(handler.statusMessage);
                    }
                }
            } catch (Exception e) {
                // Any exception in the branches, including JSON parsing of the host response, is
                // routed to ErrorReporter.
                new ErrorReporter(e, " onRequestTransactionResult", handler.controller);
            }
        }
    }
}
