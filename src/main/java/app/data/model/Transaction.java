package app.data.model;

/**
 * A wallet top-up of the history list: its id, time, status, the agent's mobile, remark, amount
 * and service charge (aadhaar is empty for wallet rows).
 */
public class Transaction {
    public String transactionId;
    public String time;
    public String status;
    public String mobile;
    public String aadhaar;
    public String remark;
    /**
     * The fields are plain, not parcelled, and are set and read directly.
     */
    public double amount;
    public double serviceCharge;
}
