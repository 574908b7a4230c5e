package app.contract;

public interface ReceiptSource {
}
