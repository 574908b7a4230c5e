package app.data.model;

/**
 * One ledger row: the entry's date, its transaction id and text, the amount credited or debited
 * and the balance after it.
 */
public class ReportItem {
    public String transactionId, date, narration;
    /**
     * ReportAdapter shows credit when it is above 0 and debit otherwise.
     */
    public double credit, debit, balance;
}
