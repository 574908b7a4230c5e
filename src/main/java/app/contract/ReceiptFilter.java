package app.contract;

public interface ReceiptFilter {
}
