/*
 * Delivers one status message to the controller's callback when run; the callback is read at run
 * time, and nothing happens if none is set then.
 */
package app.bluetooth;

/**
 * Passes a status message to the controller's callback.
 */
public class CallbackMessageTask implements Runnable {

    public final PosController controller;
    public final String message;

    public CallbackMessageTask(PosController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        PosController.Callback callback = controller.callback;
        if (callback != null) {
            callback.onStatusMessage(message);
        }
    }
}
