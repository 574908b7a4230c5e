/*
 * Sets up a card-reader session over the controller's Bluetooth socket streams, after resetting
 * the device model and transaction id, then loads the tag names; an IOException from the streams
 * is only printed.
 */
package app.payment;

import java.io.IOException;

public class ConnectTask implements Runnable {

    final public PosApplication controller;

    public ConnectTask(PosApplication controller){
        this.controller = controller;
    }

    @Override
    public void run() {

        try {

            controller.deviceModel = "MIURA";
            controller.transactionId = "";
            controller.cardReader = new CardSession(controller,controller.bluetoothSocket.getInputStream(),controller.bluetoothSocket.getOutputStream());
            controller.cardReader.initTagNames();



        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
