package app.payment;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an exception caught in the payment flow and reports it to the app as MD34.
 */
public class ErrorReporter {
    /**
     * All the work happens in the constructor, so creating the object is the report. controller
     * must not be null.
     */
    public ErrorReporter(Throwable error, String where, PosApplication controller) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        Logger.logError(where + ": " + trace);
        controller.setResultData(where, false, "MD34", controller.getFieldValue("MD34"), "", "", null);
    }
}
