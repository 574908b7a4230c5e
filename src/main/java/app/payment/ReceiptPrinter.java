/*
 * Turns a host reply into receipt text and reports the print outcome to the session, with "00" on
 * success or MD59 on failure.
 */
package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;

import app.printer.PrinterInstance;

/**
 * Prints a transaction's receipt: one "name: value" line per field of the host's reply.
 */
public class ReceiptPrinter {
    public PosApplication session;
    public PrinterInstance serialPort;
    public Handler portCallback = new Handler(Looper.getMainLooper());
    public Context context;

    public void prepare(Context context) {
        this.context = context;
    }

    /**
     * Lines follow the JSONObject's key order, so {"rrn":"12","amount":"5"} gives "rrn:
     * 12\namount: 5\n" followed by two extra newlines.
     */
    public String receiptText(JSONObject response) {
        StringBuilder text = new StringBuilder();
        for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
            String key = keys.next();
            text.append(key).append(": ").append(response.optString(key)).append('\n');
        }
        return text.append("\n\n").toString();
    }

    public void printOverSerial(PrinterInstance printer, JSONObject response) {
        // The receipt counts as printed only when printText returns more than zero.
        boolean printed = printer.printText(receiptText(response)) > 0;
        session.setResultData("Printer", printed, printed ? "00" : "MD59", printed ? "Receipt printed" : session.getFieldValue("MD59"), "", "", response);
    }

    /** Terminals without a built-in printer cannot print. */
    public void print(Context context, JSONObject response) {
        // Both arguments are ignored, and the result is always MD59.
        session.setResultData("Printer", false, "MD59", session.getFieldValue("MD59"), "", "", null);
    }
}
