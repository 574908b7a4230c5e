/*
 * Holds one process-wide EMV state, starting at WAITING.
 */
package app.bluetooth;

public class ReaderState {
    public static EmvHandler.EmvState state = EmvHandler.EmvState.WAITING;
}
