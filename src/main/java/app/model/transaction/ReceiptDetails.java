/*
 * Holds a receipt's ID, date, time, amount, status, type and remark as plain strings.
 */
package app.model.transaction;

public class ReceiptDetails {
    public String id;
    public String date;
    public String time;
    public String amount;
    public String status;
    public String type;
    public String remark;

    /**
     * Takes eleven positional arguments; the second, fifth, ninth and eleventh are discarded, so
     * callers must pass values in exactly this order.
     */
    public ReceiptDetails(String id, String reserved0, String date, String time,
                          String reserved1, String amount, String status, String type,
                          String reserved2, String remark, String reserved3) {
        this.id = id;
        this.date = date;
        this.time = time;
        this.amount = amount;
        this.status = status;
        this.type = type;
        this.remark = remark;
    }
}
