/*
 * Stores its payload as the controller's lastMessage, then calls mainHandler3.handleMessage
 * directly with what set to 2, so the handler code runs on whichever thread runs this Runnable.
 */
package app.payment;

import android.os.Message;

public class MessageRunnable implements Runnable{

    final public String payload;
    final public PosApplication controller;

    public MessageRunnable(PosApplication controller, String message){
        this.controller = controller;
        this.payload = message;
    }

    @Override
    public void run() {

        Message msg = new Message();
        msg.what = 2;
        controller.lastMessage = payload;

        controller.mainHandler3.handleMessage(msg);

    }
}
