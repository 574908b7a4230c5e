package app.bluetooth;

/**
 * The reader asks for the PIN to be typed on the phone; the app has no keypad for it, so the
 * request is declined and the reader keeps to its own keypad.
 */
public class ConnectionTask implements Runnable {
    public final PosController controller;

    public ConnectionTask(PosController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.notifyEvent("onRequestSetPin");
        controller.pinInput = "";
        controller.emvHandler.state = EmvHandler.EmvState.CANCEL;
    }
}
