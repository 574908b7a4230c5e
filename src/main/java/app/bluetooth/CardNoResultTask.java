/*
 * Reports a read card number when run: it builds a JSON object with result true and the card
 * number, then passes it to the handler's controller as an onGetCardNoResult result. Nothing
 * happens when posCallback is null; a callback that is not a CardTradeHandler makes the cast
 * throw.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class CardNoResultTask implements Runnable {
    public final PosController callback;
    public final String cardNo;

    public CardNoResultTask(PosController controller, String cardNo) {
        this.callback = controller;
        this.cardNo = cardNo;
    }

    @Override
    public void run() {
        PosController.PosCallback posCallback = this.callback.posCallback;
        if (posCallback != null) {
            String cardNo = this.cardNo;
            CardTradeHandler handler = (CardTradeHandler) posCallback;
            JSONObject object = new JSONObject();
            try {
                object.put("result", true);
                object.put("cardNo", cardNo);
                handler.controller.setResultData("onGetCardNoResult", Boolean.TRUE, "NA", "NA", "", "", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
