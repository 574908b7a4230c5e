package app.bluetooth;

public class UpdateDataTask implements Runnable {
    public final PosController controller;
    public final byte[] data;

    public UpdateDataTask(PosController controller, byte[] data) {
        this.controller = controller;
        this.data = data;
    }

    @Override
    public void run() {
        // Nothing is done with data even when a callback is registered.
        if (controller.callback != null) {
            // The registered handler takes no action for this event.
        }
    }
}
