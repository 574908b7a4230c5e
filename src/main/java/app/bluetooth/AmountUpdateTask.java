/*
 * Supplies the amount that AmountRequester waits for, running from the owner's handler with a
 * CardTradeHandler callback. It adds the controller's amount2 and stage texts and keeps the total,
 * formatted to two decimals, in lastError. When the listener code is "30" it sets up an INQUIRY on
 * the reader with empty amount and cashback and marks the requester SET_AMOUNT itself. Otherwise
 * it passes the total in minor units to setAmount, as CASH for code "01" and as GOODS for other
 * codes, or reports onRequestSetAmount as failed with field MD36.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;

import common.codec.ByteUtils;

import java.util.Locale;

/**
 * UI callback to set the amount.
 */
public class AmountUpdateTask implements Runnable {

    public final PosController holder;

    public AmountUpdateTask(PosController holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            CardTradeHandler controller = (CardTradeHandler) holder.callback;

            // Commas become dots before parsing, so "12,50" and "1.5" give "14.00"; empty or
            // non-numeric text throws NumberFormatException.
            double addedStage = Double.parseDouble(controller.controller.amount2.replace(',', '.'))
                    + Double.parseDouble(controller.controller.stage.replace(',', '.'));
            controller.lastError = String.format(Locale.US, "%.2f", addedStage);

            if (controller.controller.outputListener.code == "30") {
                PosController reader = controller.reader;
                String currencyCode = controller.controller.countryCode;
                PosController.TradeType tradeType = PosController.TradeType.INQUIRY;
                PosLog.debug("setAmount");
                reader.amount = "";
                reader.cashbackAmount = "";
                reader.currencyCode = currencyCode;
                PosLog.debug("transactionType :" + reader.tradeTypeCode(tradeType));
                reader.tradeTypeHex = ByteUtils.toHex(new byte[]{reader.tradeTypeCode(tradeType)});
                PosLog.debug("setAmount tradeType: " + reader.tradeTypeHex);
                reader.amountFlag = false;
                // In this branch, this assignment is what ends AmountRequester's polling loop.
                reader.amountRequester.amountState = "SET_AMOUNT";
            } else {
                if (controller.lastError.length() <= 9 && controller.lastError.length() != 0) {
                    if (controller.controller.outputListener.code == "01") {
                        // Removing the dot yields minor units, e.g. "14.00" becomes 1400; because
                        // the text is at most nine characters, the value fits in an int.
                        controller.reader.setAmount(String.valueOf(Integer.parseInt(controller.lastError.replace(".", ""))), "", controller.controller.countryCode,
                                PosController.TradeType.CASH);
                    } else {
                        controller.reader.setAmount(String.valueOf(Integer.parseInt(controller.lastError.replace(".", ""))), "", controller.controller.countryCode,
                                PosController.TradeType.GOODS);
                    }
                } else {
                    controller.controller.setResultData("onRequestSetAmount", false, "MD36", controller.controller.getFieldValue("MD36"), "", "", null);
                }
            }
        }
    }
}
