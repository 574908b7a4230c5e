/*
 * Plain data holder for a transaction result, delivered through Marker.onResult.
 */
package app.payment;

public class PendingTxn {
    public String terminalId;
    public boolean enabled;
    public String note;
    public String reference;
    public String reason;

}
