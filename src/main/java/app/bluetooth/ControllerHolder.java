/*
 * Plain holder that exposes a shared PosController through its public owner field.
 */
package app.bluetooth;

public class ControllerHolder {
    public PosController owner;

    public ControllerHolder(PosController owner) {
        this.owner = owner;
    }
}
