package app.payment;

/**
 * The payment type of a transaction: its processing code for the reader and its type id for the
 * host.
 */
public enum PaymentMode {
    /**
     * SALE, CASH and CHEQUE share code 00 and differ only by typeId, so code is not a unique key.
     */
    SALE("00", 1), CASH("00", 2), CHEQUE("00", 3), CBWP("09", 4), PWCB("09", 5), CASH_WITHDRAWAL("01", 28), BALANCE_ENQUIRY("30", 29);

    public final String code;
    public final int typeId;

    PaymentMode(String code, int typeId) {
        this.code = code;
        this.typeId = typeId;
    }

    public String getCode() {
        return code;
    }
}
