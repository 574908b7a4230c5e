package app.bluetooth;

public class UpdateStatusTask implements Runnable {
    public final PosController controller;
    public final String message;

    public UpdateStatusTask(PosController controller, String message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing happens whether or not a callback is set; message is kept but unused.
        if (controller.callback != null) {
            // The registered handler takes no action for this event.
        }
    }
}
