/*
 * Runnable that carries an update result for a controller; when a callback is registered, run
 * checks whether the result is UPDATE_SUCCESS.
 */
package app.bluetooth;

public class UpdateResultTask implements Runnable {
    public final PosController controller;
    public final PosController.ResponseKind result;

    public UpdateResultTask(PosController controller, PosController.ResponseKind result) {
        this.controller = controller;
        this.result = result;
    }

    @Override
    public void run() {
        if (controller.callback != null) {
            if (this.result != PosController.ResponseKind.UPDATE_SUCCESS) {
                PosController.ResponseKind failure = PosController.ResponseKind.UPDATE_FAIL;
            }
        }
    }
}
