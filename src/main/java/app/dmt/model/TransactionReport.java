/*
 * Plain data holder for one report row; the status and date arrive as strings and the amount as a
 * double.
 */
package app.dmt.model;

public class TransactionReport {

    public String transactionId;
    public String referenceId;
    public double amount;
    public String mobileNumber;
    public String transactionStatus;
    public String bankName;
    public String transactionDate;
}
