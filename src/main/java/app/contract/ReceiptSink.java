package app.contract;

public interface ReceiptSink {
}
