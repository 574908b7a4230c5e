package app.dmt.callback;

/**
 * A normal call back interface
 */
public interface Callback {
    /**
     * Runs with no arguments and returns nothing, so any state it needs must be captured by the
     * implementer.
     */
    void execute();
}
