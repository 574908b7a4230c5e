package app.contract;

public interface ReceiptHandler {
}
