/*
 * Holds card search fields for a controller, with the text fields starting empty and type at zero.
 * searchCard throws NullPointerException, through throw null, when there is no controller or when
 * the controller's commandData has two characters or fewer. Otherwise it reports INPUT_INVALID and
 * finishes the command named doSearchMifareCard.
 */
package app.bluetooth;

import java.util.ArrayList;

public class CardSearch {
    public String cardNo;
    public PosController controller;
    public String expiry;
    public String pinKey;
    public String track;
    public int type;

    public CardSearch(PosController posController) {
        this.cardNo = "";
        this.pinKey = "";
        this.type = 0;
        this.track = "";
        this.expiry = "";
        this.controller = posController;
        new ArrayList();
    }

    public void searchCard(BaseDevice baseDevice, String str, int i) {
        if (this.controller == null) {
            throw null;
        }
        if (this.controller.commandData.length() <= 2) {
            throw null;
        }
        this.controller.onError(PosController.ErrorCode.INPUT_INVALID);
        this.controller.finishCommand("doSearchMifareCard");
    }
}
