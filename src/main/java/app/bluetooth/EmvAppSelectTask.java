/*
 * Shows the EMV application choices: it copies the list of names into a String array in iteration
 * order, then has the callback's controller send "Select App.." and display the array as options.
 */
package app.bluetooth;

import app.payment.CardTradeHandler;
import app.payment.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * UI callback to show EMV application selection.
 */
public class EmvAppSelectTask implements Runnable {
    public final PosController holder;
    public final ArrayList appNames;

    public EmvAppSelectTask(PosController holder, ArrayList appNames) {
        this.holder = holder;
        this.appNames = appNames;
    }

    @Override
    public void run() {
        if (holder.callback != null) {
            CardTradeHandler controller = (CardTradeHandler) holder.callback;
            Logger.logInfo("onRequestSelectEmvApp--------------");
            // The array is sized from the list before copying; each element must be a String, or
            // the assignment from the iterator throws ClassCastException.
            String[] optionsArray = new String[appNames.size()];
            int idx = 0;
            Iterator<String> iterator = appNames.iterator();
            while (iterator.hasNext()) {
                optionsArray[idx] = iterator.next();
                idx++;
            }
            controller.controller.sendCommand("Select App..");
            controller.controller.showOptions(optionsArray);
        }
    }
}
