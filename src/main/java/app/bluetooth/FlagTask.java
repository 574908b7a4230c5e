package app.bluetooth;

/**
 * Passes a boolean result on to the callback, which takes no action on it.
 */
public class FlagTask implements Runnable {
    public FlagTask(PosController owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    /**
     * Returns early when no callback is set. The flag is never read.
     */
    public void run() {
        if (owner.callback == null)
            return;
    }

    private final PosController owner;
    private final boolean flag;
}
