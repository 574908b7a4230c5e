package app.bluetooth;

import java.util.HashMap;

/**
 * Passes a HashMap result on to the callback, which takes no action on it.
 */
public class HashMapCheckTask implements Runnable {
    public HashMapCheckTask(PosController owner, HashMap result) {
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
    private final HashMap result;
}
