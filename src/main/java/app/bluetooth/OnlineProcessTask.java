/*
 * Runnable that builds the online request from decoded card data. With a listener set, it decodes
 * the track data, reads ICC tags from the reader, checks card expiry and then BIN, and merges the
 * TLV tags into one map. It then decides from tag 9F34 whether a PIN is required, hands the map to
 * the controller and starts online processing. A failed expiry or BIN check records a result and
 * cancels the trade instead. Any exception inside the try is passed to ErrorReporter with the
 * controller.
 */
package app.bluetooth;

import app.connectivity.NetworkUtils;

import app.payment.CardTradeHandler;
import app.payment.ErrorReporter;
import app.payment.Logger;
import app.payment.StringPair;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OnlineProcessTask implements Runnable {
    public final PosController controller;

    public final String data;

    public OnlineProcessTask(PosController posController, String str) {
        this.controller = posController;
        this.data = str;
    }

    @Override
    public void run() {
        if (this.controller.listener != null) {
            String str = this.data;
            CardTradeHandler cardTradeHandler = (CardTradeHandler) this.controller.listener;
            try {
                HashMap hashMap = new HashMap();

                // Track data is upper-cased with the default locale before decoding; the encrypted
                // track, its KSN and the service code are copied into the result map under the
                // keys shown.
                Hashtable hashtable = cardTradeHandler.reader.trackDecoder.analyseData(false, str.toUpperCase(Locale.getDefault()));
                hashMap.put("DFAE02", hashtable.get("encTrack2"));
                hashMap.put("DFAE03", hashtable.get("trackksn"));
                hashMap.put("serviceCode", hashtable.get("serviceCode"));


                Logger.logDebug("Service code:::::::::::::: Online process" + ((String) hashtable.get("serviceCode")));

                Hashtable decodeData = cardTradeHandler.reader.getIccTags(0, 37, (String) "005A0095009A008A009C008200849F1A9F1E0050004F009B5F2A5F205F285F3000575F245F349F029F039F069F079F089F099F109F119F129F1C9F269F279F339F349F359F369F379F41");
                Logger.logDebug("Decode Data keys::::::" + (decodeData == null ? null : decodeData.keySet()));


                // Expiry is checked before the BIN; failing it records a Card Validation result
                // with field MD65 and cancels the trade.
                if (cardTradeHandler.isCardExpiryValid((String) hashtable.get("expiryDate"))) {
                    String str2 = (String) hashtable.get("maskedPAN");

                    Logger.logDebug("Service code:::::::::::::: Online process 2" + ((String) hashtable.get("serviceCode")));

                    // The BIN is the first six characters of the masked PAN, so a shorter PAN
                    // throws and lands in the catch. A failing check records a Bin check result
                    // with field MD57 and cancels the trade.
                    if (cardTradeHandler.checkOfflineBin(str2.substring(0, 6))) {
                        // The reader's tlv string and the decoder's iccdata are joined before
                        // splitting, and each tag's key and value are upper-cased into the map. A
                        // null decodeData throws here and is reported by the catch.
                        List tagList = NetworkUtils.splitTlv(((String) decodeData.get("tlv")) + ((String) hashtable.get("iccdata")));
                        if (!(tagList == null || tagList.isEmpty())) {
                            Iterator it = tagList.iterator();
                            while (it.hasNext()) {
                                StringPair stringPair = (StringPair) it.next();
                                hashMap.put(stringPair.first.toUpperCase(Locale.getDefault()), stringPair.second.toUpperCase());
                            }
                        }
                        Logger.logDebug("Decode Data keys ::::::" + hashtable.keySet());
                        Logger.logInfo("inside onRequestOnlineProcess--");
                        String str3 = (String) hashMap.get("9F34");
                        Logger.logDebug("CVM----------" + str3);
                        // 9F34 must be present and at least six characters long, or these
                        // substring calls throw and the catch reports it.
                        String substring = str3.substring(0, 2);
                        str3.substring(2, 4);
                        str3.substring(4, 6);
                        Logger.logInfo("byte1: " + substring + " controller.getResponseCode(): " + cardTradeHandler.controller.responseCode);
                        // The PIN decision uses only the second character of 9F34. A '2' copies
                        // the PIN block, PIN KSN and masked PAN and requires a PIN. A '1', '3',
                        // '4' or '5' requires a PIN only when the map holds no DFAE04, and
                        // anything else clears the flag. Example: 420300 needs a PIN, while 1E0300
                        // does not.
                        if (String.valueOf(str3.charAt(1)).equalsIgnoreCase("2")) {
                            hashMap.put("DFAE04", hashtable.get("pinBlock"));
                            hashMap.put("DFAE05", hashtable.get("pinKsn"));
                            hashMap.put("maskedPAN", hashtable.get("maskedPAN"));
                            cardTradeHandler.controller.pinRequired = true;
                        } else {
                            Logger.logDebug("DFAE04::" + ((String) hashMap.get("DFAE04")));
                            if (hashMap.get("DFAE04") == null && (String.valueOf(str3.charAt(1)).equalsIgnoreCase("1") || String.valueOf(str3.charAt(1)).equalsIgnoreCase("3") || String.valueOf(str3.charAt(1)).equalsIgnoreCase("4") || String.valueOf(str3.charAt(1)).equalsIgnoreCase("5"))) {
                                cardTradeHandler.controller.pinRequired = true;
                            } else {
                                cardTradeHandler.controller.pinRequired = false;
                            }
                        }
                        // maskedPAN is written again on every path, and terminalTxnResult and
                        // transactionMode are fixed at 1 before the map is handed over.
                        hashMap.put("maskedPAN", hashtable.get("maskedPAN"));
                        hashMap.put("terminalTxnResult", "1");
                        hashMap.put("transactionMode", "1");
                        cardTradeHandler.controller.setOnlineData(hashMap);
                        cardTradeHandler.controller.processOnline();
                    } else {
                        cardTradeHandler.controller.setResultData("Bin check", Boolean.FALSE, "MD57", cardTradeHandler.controller.getFieldValue("MD57"), "", cardTradeHandler.controller.amount2, null);
                        cardTradeHandler.reader.cancelTrade();
                    }
                } else {
                    cardTradeHandler.controller.setResultData("Card Validation", Boolean.FALSE, "MD65", cardTradeHandler.controller.getFieldValue("MD65"), "NA", cardTradeHandler.controller.amount2, null);
                    cardTradeHandler.reader.cancelTrade();
                }
            } catch (Exception e) {
                new ErrorReporter(e, "  onRequestOnlineProcess", cardTradeHandler.controller);
            }
        }
    }
}
