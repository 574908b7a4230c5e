/*
 * Holds a single PosController reference given at construction.
 */
package app.bluetooth;

public class ControllerRef {
    public PosController controller;

    public ControllerRef(PosController posController) {
        this.controller = posController;
    }
}
