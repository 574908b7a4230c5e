/*
 * Receives card-reader callbacks and turns each card event into the next step of a payment. That
 * step may be restarting the read in another mode, starting EMV processing for a chip, or packing
 * swiped and tapped card data into a transaction map for the controller. Swiped and tapped cards
 * are first checked offline for expiry and against stored BIN ranges, and both checks pass at once
 * whenever the network is connected. After a swipe, the service code, a per-BIN option lookup and
 * a built-in BIN list decide whether a PIN-required or PIN-not-required message is sent, or
 * whether processing starts directly. Online result tags passed to sendTlvData are packed as TLV
 * for the reader, and their 8A value becomes the controller's response code that handleCvmResult
 * later reads to choose between signature capture and the TC update.
 */
package app.payment;

import app.bluetooth.PosViewUtils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.PosController;

/**
 * Callback target for the reader; the two public PIN status codes below serve both as handler
 * message ids and as the PINStatus value stored in the transaction map.
 */
public class CardTradeHandler implements PosController.PosCallback {
    public PosApplication controller;
    public PosController reader;
    /**
     * Set when an inserted card is not readable as a chip and the reader is switched to swipe
     * only; a later swipe uses it to set transactionMode 3 for service codes starting with 2 or 6.
     * Nothing in this class sets it back to false.
     */
    public boolean swipeOnly;
    /**
     * Sent through sendHandlerMessage and written as PINStatus when no PIN is to be entered; the
     * next field is the counterpart used when PIN entry is requested.
     */
    public int pinNotRequiredStatus = 1005;
    public int pinRequiredStatus = 1006;
    /**
     * Last status text chosen in onDoTradeResult; it is overwritten by each event that sets it,
     * and for cancellations the same text is passed on to cancelWithMessage.
     */
    public String statusMessage = "";

    public ArrayList<String> binList = new ArrayList<String>();
    public static CardTradeHandler instance;
    public String nfcLog;
    public String lastError = null;
    /**
     * Parses the YY-MM-1 strings built in isCardExpiryValid; SimpleDateFormat places two-digit
     * years in a century window around the current date. SimpleDateFormat is not thread-safe, so
     * this shared instance needs calls from one thread at a time.
     */
    public SimpleDateFormat expiryDateFormat = new SimpleDateFormat("yy-MM-dd");

    public CardTradeHandler() {
    }

    /**
     * Keeps only the controller and reader, which every callback dereferences; with the
     * no-argument constructor both stay null and must be assigned before the reader calls back.
     */
    public CardTradeHandler(Context context, PosApplication controller, PosController reader, Activity activity) {
        this.controller = controller;
        this.reader = reader;

    }



    /**
     * Returns true when the given text appears in the built-in BIN list; the swipe path consults
     * it last, after the service code and the per-BIN options have not decided the PIN question.
     */
    public final boolean isNoPinBin(String bin) {
        // Matching is String.contains on the pipe-joined list, so the entries are never split or
        // parsed as numbers.
        if ("428414|434676|461732|437501|437502|437503|483580|483581|462851|442411|462244|438459531831|532676|514834|526419|512968|512652|557554|549752|549753|519617|521074|526419|531831|512968|514834|532676|535938|557633|557664|557665|521075|514837|531820|532700|555942|532711|514260,528756|532673|532728|558963|511878|528095|535930|543765|557582|557677|".contains(bin)) {
            return true;
        }
        return false;

    }

    /**
     * Stops the current read in a way that depends on the device, then reports a failed cancel
     * result carrying the given message.
     */
    public final void cancelWithMessage(String message) {
        // MIURA is matched case-sensitively and closes the card reader; a USB connection or a QPOS
        // or MPOS model, matched ignoring case, resets the POS instead; any other setup goes
        // straight to the result.
        if ("MIURA".equals(controller.deviceModel)){
            controller.cardReader.close();
        }else  if ((controller.connectionMode!=null && controller.connectionMode.toLowerCase().equals("usb")) ||
                "QPOS".equalsIgnoreCase(controller.deviceModel) || "MPOS".equalsIgnoreCase(controller.deviceModel)) {
            controller.resetPos();
        }
        // The cancel result is reported on every path, after the device step.
        controller.setResultData("cancelResult", false, "MD33", message, "NA", "NA", null);
    }

    /**
     * Offline BIN gate: online it always returns true. Offline it finds the first stored range
     * holding the BIN and accepts only if the BIN also appears in the offline BIN data, setting
     * the controller's card type on success and clearing it on failure.
     */
    public boolean checkOfflineBin(String bin) {

        PosViewUtils.logValue("BIN:::::::::", bin);
        if (controller.isNetworkConnected()) {
            return true;
        }

        boolean binStatus = false;
        // set once the bin fell into a range, whether or not it is an offline bin
        boolean binRangeMatched = false;
        Logger.logDebug("Local Bin Check::::: Bin Range::::" + bin);
        int binStart = 0, binEnd = 0;
        // bin must be all digits; a masked or non-numeric value throws NumberFormatException,
        // which is not caught here and reaches the catch block in onDoTradeResult.
        int binTokenized = Integer.parseInt(bin);
        try {
            JSONArray cardBins = controller.getCardBins();
            JSONArray binArray = null;
            String binS = null;
            String binE = null;
            String bn1 = "";
            String bn2 = "";
            // Each entry of getCardBins is itself an array: index 0 holds the range start, index 1
            // the range end and index 5 a hex string that is converted into the card type.
            int l = cardBins.length();
            Logger.logDebug("loop bin size" + l);
            for (int i = 0; i < l; i++) {
                binArray = (JSONArray) cardBins.get(i);
                binS = String.valueOf(binArray.get(0));
                binE = String.valueOf(binArray.get(1));
                // Only the first six digits of each bound are compared; e.g. bounds 4100000000 and
                // 4199999999 become 410000 and 419999, so BIN 412345 falls inside. A bound shorter
                // than six characters makes substring throw.
                bn1 = (binS.substring(0, 6));
                bn2 = (binE.substring(0, 6));


                binStart = Integer.parseInt(bn1);
                binEnd = Integer.parseInt(bn2);
                // The first range containing the BIN decides the outcome; the break below ends the
                // search even when the BIN is absent from the offline data.
                if (binStart <= binTokenized && binTokenized <= binEnd) {
                    Logger.logDebug("OFFLINE BNS::::::" + controller.prefs.getString("offlineBins", ""));
                    Logger.logDebug("OFFLINE BNS lenght::::::" + controller.prefs.getString("offlineBins", "").length());
                    // The decision uses readBinsData, not the offlineBins preference logged just
                    // above.
                    String offlineBins=controller.readBinsData();

                    // Containment is a substring test on the returned text.
                    if (offlineBins.contains(bin)) {
                        Logger.logDebug("Offline bins contains" + bin);
                        controller.setCardType(controller.hexToString(String
                                .valueOf(binArray.get(5))));
                        Logger.logDebug("Card Type::::::" + controller.cardType);
                        binStatus = true;
                    } else {
                        Logger.logDebug("Offline not bins contains" + bin);
                        binStatus = false;
                    }
                    binRangeMatched = true;
                    break;
                }

            }
        } catch (JSONException e) {
            // A malformed entry ends the scan; binStatus keeps its value, so a JSON error before
            // any match gives false.
            e.printStackTrace();
        }
        if (!binRangeMatched) {
            Logger.logDebug("Bin Status false");
        }

        if (binStatus) {
            Logger.logInfo("OFFLINE BINS AVAILABLE");
            return true;
        } else {
            // Clearing the card type means no value from an earlier successful check remains after
            // a failure.
            controller.setCardType("");
            Logger.logInfo("OFFLINE BINS NOT AVAILABLE");
            return false;
        }


    }


    /**
     * Offline expiry check on a YYMM string: online it returns true; offline it turns the expiry
     * and the current month into YY-MM-1 dates and passes only when the expiry month starts more
     * than 30 days after the current month's first day.
     */
    public final boolean isCardExpiryValid(String expiryDate) {

        PosViewUtils.logValue("Check for validation::::: Expiry Date::::", expiryDate);

        if (controller.isNetworkConnected()) {
            return true;
        }

        //Current date

        String mills = String.valueOf(DateFormat.format("dd/MM/yyyy", new Date().getTime()));
        Logger.logDebug("INPUT DATE" + mills);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date calendarDate = null;
        try {
            // Today is formatted as dd/MM/yyyy and parsed back, dropping the time of day; only its
            // month and four-digit year are used below.
            calendarDate = simpleDateFormat.parse(mills);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String cmonth = (String) DateFormat.format("MM", calendarDate);
        String cyear = (String) DateFormat.format("yyyy", calendarDate);
        int conv_expiry_month = 0;
        //Card Expiry Date
        String valYear = expiryDate.substring(0, 2);
        Logger.logDebug("Expiry Year" + expiryDate.substring(0, 2) + "expiry Month"
                + expiryDate.substring(2, 4));
        String val_month = expiryDate.substring(2, 4);
        Logger.logDebug("Converted expiry Month" + expiryDate.substring(2, 4));
        String ex_month = null;
        // Day 1 is fixed for both dates so the two months are compared by their first days; the
        // current four-digit year is cut to its last two digits to match the card's YY.
        ex_month = valYear + "-" + val_month + "-" + 1;
        String current_date_month = cyear.substring(2) + "-" + cmonth + "-" + 1;
        // Expiry text that is three characters or fewer after trimming is rejected.
        if (expiryDate.trim().length() > 3) {
            conv_expiry_month = Integer.parseInt(expiryDate.substring(2, 4));
            Logger.logDebug("Expiry Year" + expiryDate.substring(0, 2) + "expiry Month"
                    + expiryDate.substring(2, 4));
            Logger.logDebug("Converted expiry Month" + expiryDate.substring(2, 4));
            ex_month = valYear + "-" + val_month + "-" + 1;
            current_date_month = cyear.substring(2) + "-" + cmonth + "-" + 1;

            Date d1 = null;
            Date d2 = null;

            try {
                // For a card expiring six months after the current month, d1 minus d2 is about 181
                // to 184 days, well over 30; for a card expiring in the current month both strings
                // are equal and the gap is 0.
                d1 = expiryDateFormat.parse(ex_month);

                d2 = expiryDateFormat.parse(current_date_month);

                long diff = d1.getTime() - d2.getTime();
                // Milliseconds are converted to whole days, truncating any remainder.
                int diffDays = (int) (diff / (1000 * 60 * 60 * 24));
                Logger.logDebug("Card Expiry Remaining Dates:::::" + diffDays);

                // Only gaps above 30 days are valid, so an expiry in the current month (gap 0) is
                // rejected, as is any earlier month (negative gap).
                if (diffDays > 30) {
                    Logger.logDebug("Card Not Expired:::::" + diffDays);
                    Logger.logDebug("d1:::" + expiryDateFormat.parse(ex_month) + "d2:::"
                            + expiryDateFormat.parse(current_date_month));

                    if (expiryDateFormat.parse(ex_month).before(expiryDateFormat.parse(current_date_month))) {
                        Logger.logInfo("Card is expired");
                        return false;
                    } else if (expiryDateFormat.parse(ex_month).equals(expiryDateFormat.parse(current_date_month))) {
                        Logger.logDebug("Dates are equal");
                        return true;
                    } else {
                        Logger.logInfo("Card is not expired");
                        return true;
                    }


                } else {
                    Logger.logDebug("Card Expired:::::" + diffDays);
                    return false;
                }

            } catch (ParseException e) {
                // An expiry that cannot be parsed is treated as invalid.
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Chooses the next step of a chip transaction from the CVM result tag 9F34 in the transaction
     * map: signature capture, a direct balance-enquiry success, or the TC update.
     */
    public final void handleCvmResult() {
        try {
            String tag = "9F34";
            // Without a CVM result the flow goes straight to the TC update.
            String cvm = (String) controller.getTransactionMap().get(tag);
            if (cvm == null) {
                controller.handleUpdateTc(PosApp.TransactionType.UPDATE_TC);
                return;
            }

            // The value is hex text, two characters per byte; fewer than six characters makes
            // substring throw into ErrorReporter. Only the first byte takes part in the decision
            // below.
            String byte1 = cvm.substring(0, 2);
            String byte2 = cvm.substring(2, 4);
            String byte3 = cvm.substring(4, 6);

            Logger.logInfo("byte1: " + byte1 + " controller.getResponseCode(): " + controller.responseCode);
            // The response code is the tag 8A value stored by sendTlvData; it is read only when
            // the first byte matches neither code, and a null value at that point throws into the
            // catch below.
            if (byte1.equals("1E")  || byte1.equals("5E") || controller.responseCode.equalsIgnoreCase("3038")) {
                // For output type 29 no signature is taken: the connection JSON gets
                // isSignatureRequired false and goes to the session listener as a balance-enquiry
                // success. The listener must be a PaymentFlow or the cast fails.
                if (controller.outputListener.typeId == 29) {
                    JSONObject signatureData = controller.connection.json.put("isSignatureRequired", false);
                    ((PaymentFlow) controller.sessionListener).handleSuccess(signatureData, PosApp.TransactionType.BALANCE_ENQUIRY);
                } else {
                    controller.showSignature();
                }
            } else {
                controller.handleUpdateTc(PosApp.TransactionType.UPDATE_TC);
            }
        } catch (Exception e) {
            // Any failure here, parsing or cast errors included, is passed to ErrorReporter
            // instead of being rethrown, and this method then starts no next step.
            new ErrorReporter(e, " handleCVM", controller);
        }


    }


    /**
     * Main reader callback, acting on the card-detection status. No card or a user cancel ends the
     * trade, and a chip starts EMV. A non-chip insert or a bad swipe restarts the trade in another
     * mode. A swipe or tap is checked offline and its fields are mapped into the transaction map
     * before the controller continues, and an NFC decline is reported at once. Any exception goes
     * to ErrorReporter.
     */
    @Override
    public void onDoTradeResult(PosController.IccStatus status, Hashtable<String, String> decodeData) {
        // Each event clears the manual-posting flag before any branch runs.
        controller.manualPosting = false;
        try {
            Logger.logInfo("inside onDoTradeResult-----" + status);
            String deviceData = "";
            if (status == PosController.IccStatus.NONE) {
                statusMessage = "No card detected. Please insert or swipe card again and press check card.";
                cancelWithMessage(statusMessage);
                return;
            } else if (status == PosController.IccStatus.ICC) {
                statusMessage = "ICC Card Inserted";
                // Cash withdrawal and balance enquiry start EMV in forced-online mode; every other
                // payment mode uses the normal start.
                if (controller.getReader().equals(PaymentMode.CASH_WITHDRAWAL) || controller.getReader().equals(PaymentMode.BALANCE_ENQUIRY)) {
                    reader.startEmv(PosController.ReaderStartMode.START_WITH_FORCE_ONLINE);
                } else {
                    reader.startEmv(PosController.ReaderStartMode.START);
                }
                controller.sendCommand("Processing...");
                return;
            } else if (status == PosController.IccStatus.NOT_ICC) {

                Logger.logInfo("Unspported chip :::::::::::Not Icc card");
                statusMessage = "Card Inserted (Not ICC)";
                // A chip that cannot be read falls back to swipe: the transaction is marked
                // online, swipeOnly is set for the later swipe event, and the trade restarts
                // accepting swipes only.
                controller.setOnlineFlag(true);
                controller.sendCommand("Please swipe card now.");
                swipeOnly = true;
                reader.setTradeMode(PosController.SwipeMode.ONLY_SWIPE_CARD);
                reader.startTrade();
                controller.sendCommand("Please swipe card now.");
                return;
            } else if (status == PosController.IccStatus.BAD_SWIPE) {
                statusMessage = "Bad Swipe. Please swipe again and press check card.";
                controller.sendCommand("Bad Swipe. Please swipe again and press check card.");
                // The reader is set up to read again before returning; the next swipe result
                // arrives as a new callback.
                reader.setTradeMode(PosController.SwipeMode.UNALLOWED_LOW_TRADE);
                reader.setTradeMode(PosController.SwipeMode.SWIPE_TAP_INSERT_CARD_NOTUP);
                reader.startTrade();
                return;
            } else if (status == PosController.IccStatus.MCR) {
                Logger.logInfo("Card Swiped:::::::");
                String cardInfo = "";
                String formatId = null;
                String maskedPAN = null;
                String expiryDate = null;
                String cardholderName = null;
                String ksn = null, serviceCode = "", encTracks = null, encTrack1 = null, encTrack2 = null, encTrack3 = null,
                        partialTrack = null, pinKsn = null;
                String trackKsn = null;
                String pinBlock = null;
                String encPAN = null;
                String trackRandomNumber = null;

                String pinRandomNumber = null;

                String track1Length, track2Length, track3Length;

                String pinblock = null;

                String macblock = null;

                String activateCode = null;

                String psamId = null;
                String posId = null;

                String trackblock = null;
                String bin = "";

                // formatID selects how the swipe data is laid out; if it is absent, the equals
                // calls below throw and the outer catch reports it.
                formatId = decodeData.get("formatID");

                // These format IDs carry a masked PAN and an expiry. Expiry and BIN are checked
                // before any other field is read, and a failure reports MD65 or MD57 and cancels
                // the trade.
                if (formatId.equals("31") || formatId.equals("40") || formatId.equals("37") || formatId.equals("17") || formatId.equals("11") || formatId.equals("10")) {
                    maskedPAN = decodeData.get("maskedPAN");
                    bin = maskedPAN.substring(0, 6);
                    expiryDate = decodeData.get("expiryDate");
                    Logger.logInfo("Expiry Date::::" + expiryDate);

                    if (!isCardExpiryValid(expiryDate)) {
                        controller.setResultData("card Validation", false, "MD65", controller.getFieldValue("MD65"), "NA", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }
                    if (!checkOfflineBin(bin)) {
                        controller.setResultData("Bin check", false, "MD57", controller.getFieldValue("MD57"), "", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }


                    cardholderName = decodeData.get("cardholderName");
                    serviceCode = decodeData.get("serviceCode");
                    Logger.logDebug("Service code::::::::::::::" + serviceCode);
                    trackblock = decodeData.get("trackblock");
                    psamId = decodeData.get("psamId");
                    posId = decodeData.get("posId");
                    pinblock = decodeData.get("pinblock");
                    macblock = decodeData.get("macblock");
                    activateCode = decodeData.get("activateCode");
                    trackRandomNumber = decodeData.get("trackRandomNumber");
                    cardInfo = "Card Swiped:" + "Format ID: " + formatId + "\n" +
                            "Masked PAN: " + maskedPAN + "\n" +
                            "Expiry Date: " + expiryDate + "\n" +
                            "Cardholder Name:  " + cardholderName + "\n" +
                            "Service Code:  " + serviceCode + "\n" +
                            "trackblock: " + trackblock + "\n" +
                            "psamId: " + psamId + "\n" +
                            "posId: " + posId + "\n" +
                            "pinBlock: " + pinblock + "\n" +
                            "macblock: " + macblock + "\n" +
                            "activateCode: " + activateCode + "\n" +

                            "trackRandomNumber: " + trackRandomNumber + "\n";


                } else if (formatId.equals("FF")) {
                    String track_1, track_2, track_3, cardType;
                    // Format FF provides only encrypted tracks and a type, and no expiry or BIN
                    // check runs. bin and serviceCode therefore keep their empty initial values
                    // for the steps after this block.
                    cardType = decodeData.get("type");
                    track_1 = decodeData.get("encTrack1");
                    track_2 = decodeData.get("encTrack2");
                    track_3 = decodeData.get("encTrack3");
                    cardInfo = "Card Swiped:" + "cardType: " + cardType + "\n" +
                            "track_1: " + track_1 + "\n" +
                            "track_2: " + track_2 + "\n" +
                            "track_3: " + track_3 + "\n";

                } else {

                    maskedPAN = decodeData.get("maskedPAN");
                    // A masked PAN shorter than ten characters is rejected as an invalid card
                    // before the BIN is cut from its first six characters.
                    if (maskedPAN.length() < 10) {
                        cancelWithMessage("Invalid card.");
                        return;
                    }
                    bin = maskedPAN.substring(0, 6);
                    cardInfo = "Card Swiped:" + "bin : " + bin;

                    expiryDate = decodeData.get("expiryDate");
                    Logger.logInfo("Expiry Date::::" + expiryDate);

                    if (!isCardExpiryValid(expiryDate)) {
                        controller.setResultData("Card validation", false, "MD65", controller.getFieldValue("MD65"), "NA", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }
                    if (!checkOfflineBin(bin)) {
                        controller.setResultData("Bin check", false, "MD57", controller.getFieldValue("MD57"), "", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }

                    cardholderName = decodeData.get("cardholderName");
                    ksn = decodeData.get("ksn");
                    serviceCode = decodeData.get("serviceCode");
                    Logger.logDebug("Service code::::::::::::::" + serviceCode);

                    track1Length = decodeData.get("track1Length");
                    track2Length = decodeData.get("track2Length");
                    track3Length = decodeData.get("track3Length");
                    encTracks = decodeData.get("encTracks");
                    encTrack1 = decodeData.get("encTrack1");
                    encTrack2 = decodeData.get("encTrack2");
                    encTrack3 = decodeData.get("encTrack3");
                    partialTrack = decodeData.get("partialTrack");
                    pinKsn = decodeData.get("pinKsn");
                    trackKsn = decodeData.get("trackksn");
                    pinBlock = decodeData.get("pinBlock");
                    encPAN = decodeData.get("encPAN");
                    trackRandomNumber = decodeData.get("trackRandomNumber");


                    pinRandomNumber = decodeData.get("pinRandomNumber");

                    // populate card info

                    cardInfo += "Format ID: " + formatId + "\n"
                            + "Masked PAN: " + maskedPAN + "\n"

                            + "Expiry Date: " + expiryDate + "\n"

                            + "Cardholder Name:  " + cardholderName + "\n"

                            + "KSN: " + ksn + "\n"
                            + "PIN KSN: " + pinKsn + "\n"

                            + "Track KSN: " + trackKsn + "\n"
                            + "Service Code:  " + serviceCode + "\n"

                            + "Track 1 Length:  " + track1Length + "\n"
                            + "Track 2 Length:  " + track2Length + "\n"
                            + "Track 3 Length:  " + track3Length + "\n"

                            + "Partial Track:  " + partialTrack + "\n"
                            + "pinBlock: " + pinBlock + "\n"
                            + "encPAN: " + encPAN + "\n"

                            + "trackRandomNumber: " + trackRandomNumber + "\n"
                            + "pinRandomNumber: " + pinRandomNumber + "\n";


                }

                cardInfo += "bin : " + bin;

                // maskedPAN and expiryDate are written back under the same keys; serviceCode comes
                // from the local value, which stays empty for format FF.
                decodeData.put("maskedPAN", decodeData.get("maskedPAN"));
                decodeData.put("expiryDate", decodeData.get("expiryDate"));
                decodeData.put("serviceCode", serviceCode);
                Logger.logDebug("Service code::::::::::::::" + serviceCode);
                // Defaults for a swipe are terminal result 0 and transaction mode 2; the mode
                // becomes 3 below for a swipe-only fallback.
                decodeData.put("terminalTxnResult", "0");
                decodeData.put("transactionMode", "2");
                // The encrypted track 2 and the track KSN are copied under the DFAE02 and DFAE03
                // keys, and the cardholder name is hex-encoded into EMV tag 5F20.
                decodeData.put("DFAE02", decodeData.get("encTrack2"));
                decodeData.put("DFAE03", decodeData.get("trackksn"));
                decodeData.put("5F20", controller.toHexString(decodeData.get("cardholderName")));
                // PINStatus starts as PIN required; the branches below overwrite it when no PIN is
                // needed.
                decodeData.put("PINStatus", String.valueOf(pinRequiredStatus));
                Logger.logDebug("serviceCode::::::::::" + serviceCode);
                // Applies only after a non-chip fallback: a swiped card whose service code starts
                // with 2 or 6 gets transaction mode 3.
                if (swipeOnly && (serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
                    decodeData.put("transactionMode", "3");
                }
                // Reader code 20 skips every PIN decision and hands the map straight to the
                // controller, so the later tests against 20 are always true when they run.
                if ("20".equals(controller.getReader().getCode())) {
                    controller.setTransactionMap(decodeData);
                    controller.sendCommand("Processing...");
                    controller.handleValidTransaction();
                    return;
                }

                /**
                 * if issuer requests pin, then displaying PIN entry screen
                 */
                if (serviceCode.endsWith("0") && !"20".equals(controller.getReader().getCode())) {
                    // A service code ending in 0 sends the PIN-required message and one ending in
                    // 6 sends PIN-not-required; any other ending falls through to the per-BIN
                    // options.
                    decodeData.put("PINStatus", String.valueOf(pinRequiredStatus));
                    controller.setTransactionMap(decodeData);
                    controller.sendHandlerMessage(pinRequiredStatus);
                    return;
                } else if (serviceCode.endsWith("6") && !"20".equals(controller.getReader().getCode())) {
                    decodeData.put("PINStatus", String.valueOf(pinNotRequiredStatus));
                    controller.setTransactionMap(decodeData);

                    controller.sendHandlerMessage(pinNotRequiredStatus);
                    return;
                }

                // Per-BIN options come from the controller, and a true pinPrompt forces PIN entry.
                // The cast expects a HashMap, and a missing pinPrompt key makes get return null so
                // the equals call throws.
                HashMap<String, Boolean> binCardOptions = (HashMap<String, Boolean>) controller.checkTipBinStatus(bin);
                if (binCardOptions.get("pinPrompt").equals(true)) {
                    decodeData.put("PINStatus", String.valueOf(pinRequiredStatus));
                    controller.setTransactionMap(decodeData);
                    controller.sendHandlerMessage(pinRequiredStatus);
                    return;
                }
                // Last PIN rule: BINs in the built-in list skip PIN entry. The length check keeps
                // the empty bin left by format FF out of the lookup.
                if (bin.length() >= 6 && isNoPinBin(bin.substring(0, 6))) {
                    decodeData.put("PINStatus", String.valueOf(pinNotRequiredStatus));
                    controller.setTransactionMap(decodeData);

                    controller.sendHandlerMessage(pinNotRequiredStatus);
                    return;
                }

                // No rule applied, so the map is stored and processing starts without any PIN
                // decision message.
                controller.setTransactionMap(decodeData);
                controller.sendCommand("Processing...");
                controller.handleValidTransaction();
                return;

            } else if (status == PosController.IccStatus.NFC_ONLINE || status == PosController.IccStatus.NFC_OFFLINE) {
                // Contactless result: checked and mapped much like a swipe, then always sent on
                // with handler message 8003, with no PIN decision in this method.
                Logger.logDebug(String.valueOf(status));
                nfcLog = decodeData.get("nfcLog");
                String formatId = decodeData.get("formatID");
                String serviceCode = "";
                // Same format ID group as the swipe path. Both branches check expiry, then the BIN
                // offline, and cancel the trade with MD65 or MD57 on failure; format FF takes the
                // else branch here.
                if (formatId.equals("31") || formatId.equals("40") || formatId.equals("37") || formatId.equals("17") || formatId.equals("11") || formatId.equals("10")) {
                    String maskedPAN = decodeData.get("maskedPAN");
                    String expiryDate = decodeData.get("expiryDate");
                    if (!isCardExpiryValid(expiryDate)) {
                        controller.setResultData("NFC card check", false, "MD65", controller.getFieldValue("MD65"), "NA", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }

                    // maskedPAN needs at least six characters here, or substring throws into the
                    // outer catch.
                    String bin = maskedPAN.substring(0, 6);

                    Logger.logInfo("Bin::" + bin);
                    if (!checkOfflineBin(bin)) {
                        Logger.logInfo("Offline Bin not available");
                        controller.setResultData("Bin check", false, "MD57", controller.getFieldValue("MD57"), "", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }


                    String cardholderName = decodeData.get("cardholderName");
                    serviceCode = decodeData.get("serviceCode");
                    decodeData.put("serviceCode", serviceCode);
                    String trackblock = decodeData.get("trackblock");
                    String psamId = decodeData.get("psamId");
                    String posId = decodeData.get("posId");
                    String pinblock = decodeData.get("pinblock");
                    String macblock = decodeData.get("macblock");
                    String activateCode = decodeData.get("activateCode");

                    deviceData = "Tap Card: " +
                            "Format ID: " + formatId + "\n" +
                            "Masked PAN: " + maskedPAN + "\n" +
                            "Expiry Date: " + expiryDate + "\n" +
                            "Cardholder Name:  " + cardholderName + "\n" +
                            "Service Code:  " + serviceCode + "\n" +
                            "trackblock: " + trackblock + "\n" +
                            "psamId: " + psamId + "\n" +
                            "posId: " + posId + "\n" +
                            "pinBlock: " + pinblock + "\n" +
                            "macblock: " + macblock + "\n" +
                            "activateCode: " + activateCode + "\n" +

                            "trackRandomNumber: " + decodeData.get("trackRandomNumber") + "\n";
                } else {
                    String maskedPAN = decodeData.get("maskedPAN");
                    String expiryDate = decodeData.get("expiryDate");
                    if (!isCardExpiryValid(expiryDate)) {
                        controller.setResultData("NFC card check", false, "MD65", controller.getFieldValue("MD65"), "NA", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }

                    String bin = maskedPAN.substring(0, 6);

                    Logger.logInfo("Bin::" + bin);
                    if (!checkOfflineBin(bin)) {
                        Logger.logInfo("Offline Bin not available");
                        controller.setResultData("Bin check", false, "MD57", controller.getFieldValue("MD57"), "", controller.getReferenceId(), null);
                        reader.cancelTrade();
                        return;
                    }
                    String cardholderName = decodeData.get("cardholderName");
                    Logger.logDebug("cardholderName ****decodeData read");

                    serviceCode = decodeData.get("serviceCode");
                    decodeData.put("serviceCode", serviceCode);
                    String track1Length = decodeData.get("track1Length");
                    String track2Length = decodeData.get("track2Length");
                    String track3Length = decodeData.get("track3Length");
                    String encTracks = decodeData.get("encTracks");
                    String encTrack1 = decodeData.get("encTrack1");
                    String encTrack2 = decodeData.get("encTrack2");
                    String encTrack3 = decodeData.get("encTrack3");
                    String partialTrack = decodeData.get("partialTrack");
                    String pinKsn = decodeData.get("pinKsn");
                    String trackKsn = decodeData.get("trackksn");
                    String pinBlock = decodeData.get("pinBlock");
                    String encPAN = decodeData.get("encPAN");
                    String trackRandomNumber = decodeData.get("trackRandomNumber");
                    String pinRandomNumber = decodeData.get("pinRandomNumber");


                    deviceData = "Tap Card: " +
                            "Format ID: " + formatId + "\n" +
                            "Masked PAN: " + maskedPAN + "\n" +
                            "Expiry Date: " + expiryDate + "\n" +
                            "Cardholder Name:  " + cardholderName + "\n" +
                            "PIN KSN: " + pinKsn + "\n" +
                            "Track KSN: " + trackKsn + "\n" +
                            "Service Code:  " + serviceCode + "\n" +
                            "Track 1 Length:  " + track1Length + "\n" +
                            "Track 2 Length:  " + track2Length + "\n" +
                            "Track 3 Length:  " + track3Length + "\n" +
                            "Encrypted Tracks:  " + encTracks + "\n" +
                            "Encrypted Track 1: " + encTrack1 + "\n" +

                            "Encrypted Track 2: " + encTrack2 + "\n" +
                            "Encrypted Track 3: " + encTrack3 + "\n" +
                            "Partial Track:  " + partialTrack + "\n" +
                            "pinBlock: " + pinBlock + "\n" +
                            "encPAN: " + encPAN + "\n" +
                            "trackRandomNumber: " + trackRandomNumber + "\n" +
                            "pinRandomNumber: " + pinRandomNumber + "\n";


                }
                // deviceData is a text summary: its transactionMode line reads 7 when neither tag
                // 57 nor 9F6B is present and 6 otherwise, while the map passed to the controller
                // gets transactionMode 2.
                deviceData += "terminalTxnResult: 0" + "\n";

                String track57 = "";
                String track9f6b = "";
                if (decodeData.get("57") != null)
                    track57 = decodeData.get("57");
                if (decodeData.get("9F6B") != null)
                    track9f6b = decodeData.get("9F6B");
                if (track57.equals("") && track9f6b.equals(""))
                    deviceData += "transactionMode: 7" + "\n";
                else
                    deviceData += "transactionMode: 6" + "\n";
                decodeData.put("terminalTxnResult", "0");
                decodeData.put("transactionMode", "2");
                decodeData.put("serviceCode", serviceCode);
                decodeData.put("DFAE02", decodeData.get("encTrack2"));
                decodeData.put("DFAE03", decodeData.get("trackksn"));
                decodeData.put("5F20", controller.toHexString(decodeData.get("cardholderName")));
                Logger.logDebug("cardholderName ****5F20 set");
                // A missing 9B tag defaults to 0000 so the map carries it in every case.
                if (decodeData.get("9B") == null) {
                    decodeData.put("9B", "0000");
                }
                Logger.logInfo(String.valueOf(status));
                controller.setTransactionMap(decodeData);
                controller.setNfcLog(nfcLog);
                controller.sendCommand("Connecting...");
                controller.sendHandlerMessage(8003);
                return;
            } else if (status == PosController.IccStatus.NFC_DECLINED) {
                statusMessage = "Transaction Declined";
                // The decline sets tcResult 0 in the existing transaction map, which must already
                // be set or the put throws into the catch below.
                controller.getTransactionMap().put("tcResult", "0");
                controller.setResultData("NFC Declined", false, "NA", statusMessage, "NA", controller.getReferenceId(), null);
                return;
            } else if (status == PosController.IccStatus.NO_RESPONSE) {
                // NO_RESPONSE is reported as a user cancel; a status not named in this chain
                // leaves the method without any action.
                statusMessage = "Transaction declined by user.";
                cancelWithMessage(statusMessage);
                return;
            }
        } catch (Exception e) {
            new ErrorReporter(e, " onDoTradeResult", controller);

        }
    }


    /**
     * Packs online result values into one TLV string for the reader, each tag followed by its
     * value length in bytes as hex digits and then its hex value. Tag 8A is also stored as the
     * controller's response code, which handleCvmResult reads later.
     */
    @Override
    public void sendTlvData(JSONObject decodeData) {
        String tlvCommand = "";

        // An empty object sends nothing to the reader.
        if (decodeData.length() > 0) {
            try {
                Iterator<String> keys = decodeData.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = decodeData.getString(key);

                    // Tag 8A goes to the front with a fixed length of 02, whatever the value's
                    // length. E.g. after tag 91 with value 0011223344556677 the string is
                    // 91080011223344556677, and 8A with 3030 then makes it
                    // 8A02303091080011223344556677.
                    if ("8A".equals(key)) {
                        String responseCode = decodeData.getString(key);
                        controller.responseCode = responseCode;
                        tlvCommand = key + "02" + value + tlvCommand;

                    } else {
                        // The length is half the hex text length, so an odd-length value is
                        // rounded down and a value over 255 bytes gives three or more hex digits.
                        // Tags other than 8A follow the JSONObject key iteration order, which
                        // org.json does not define.
                        tlvCommand = tlvCommand + key + String.format("%02X", value.length() / 2) + value;
                    }

                }
                // A JSON error from getString aborts the loop and skips this send entirely, since
                // the catch covers the whole block.
                reader.sendOnlineResult(tlvCommand);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public ArrayList<String> emvTags = new ArrayList<>();
    public boolean completed;
    public String totalAmount;

    /** The reader is linked: ask it for its id, which picks the EMV configuration. */
    @Override
    public void onRequestQposConnected() {
        controller.sendHandlerMessage(1021);
    }

    @Override
    public void onStatusMessage(String message) {
        // Reader status text is forwarded unchanged as the controller's display command.
        controller.sendCommand(message);
    }

    /** The phone keypad for PIN entry is not offered; the reader's own keypad is used. */
    @Override
    public void showList(List items) {
        Logger.logInfo("keypad list not offered: " + items);
    }

    @Override
    public void showListAt(List items, int selection) {
        // Delegates to showList without passing on the selection index, so only the items are
        // logged.
        showList(items);
    }
}
