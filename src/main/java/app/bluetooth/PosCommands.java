package app.bluetooth;

/**
 * Hand-off between the reader's worker thread and the main thread while the app answers a
 * keypad-map (PIN map sync) request.
 */
public class PosCommands {
    public static volatile boolean keyExchangeInProgress;
    public static volatile boolean debugMode;
    public static volatile ApduResponse idResultResponse;
    public static volatile ApduResponse lastResponse;
}
