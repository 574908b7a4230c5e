package app.bluetooth;

import java.util.Hashtable;

/**
 * Passes a Hashtable result on to the callback, which takes no action on it.
 */
public class DeviceCheckTask implements Runnable {
    public DeviceCheckTask(PosController owner, Hashtable result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * Returns early when no callback is set. Otherwise nothing is done with the result.
     */
    public void run() {
        if (owner.callback == null)
            return;
    }

    private final PosController owner;
    private final Hashtable result;
}
