/*
 * Holds a receipt's reference, date, time, amount, status, type, fee and remark as plain strings.
 */
package app.model.transaction;

public class ReceiptFields {
    public String reference;
    public String date;
    public String time;
    public String amount;
    public String status;
    public String type;
    public String fee;
    public String remark;

    /**
     * Takes twelve positional arguments; the third, sixth, ninth and twelfth are discarded, which
     * puts an ignored argument between date and time.
     */
    public ReceiptFields(String reference, String date, String reserved0, String time,
                         String amount, String reserved1, String status, String type,
                         String reserved2, String fee, String remark, String reserved3) {
        this.reference = reference;
        this.date = date;
        this.time = time;
        this.amount = amount;
        this.status = status;
        this.type = type;
        this.fee = fee;
        this.remark = remark;
    }
}
