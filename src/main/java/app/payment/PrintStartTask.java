package app.payment;

/**
 * Tells the app that the receipt is printing.
 */
public class PrintStartTask implements Runnable {
    public final ReceiptPrinter printer;

    public PrintStartTask(ReceiptPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        printer.session.sendCommand("Printing...");
    }
}
