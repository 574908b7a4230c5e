/*
 * Holds a reference to one PosController and nothing else.
 */
package app.bluetooth;

public class CallbackHolder {
    public PosController owner;

    public CallbackHolder(PosController posController) {
        this.owner = posController;
    }
}
