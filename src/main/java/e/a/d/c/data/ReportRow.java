package e.a.d.c.data;

/**
 * One row of the bill-payment report.
 */
public class ReportRow {
    public String transactionId, time, status, aadhaar, billerCategory, billerName;
    public double amount, commission;
}
