/*
 * Runnable that carries a controller, a verbose flag and a message; its run only checks whether
 * the controller has a callback registered.
 */
package app.bluetooth;

public class UpdateNotifyTask implements Runnable {
    public final PosController controller;
    public final boolean verbose;
    public final String message;

    public UpdateNotifyTask(PosController controller, boolean verbose, String message) {
        this.controller = controller;
        this.verbose = verbose;
        this.message = message;
    }

    @Override
    public void run() {
        if (controller.callback != null) {
            // The registered handler takes no action for this event.
        }
    }
}
