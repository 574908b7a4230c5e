package app.payment;

/**
 * The app's side of the payment SDK: it receives the result of a transaction and the status
 * texts shown while it runs.
 */
public interface Marker{
    /**
     * Receives the transaction outcome. onCommand carries the interim status texts.
     */
    void onResult(PendingTxn result);

    void onCommand(String status);
}
