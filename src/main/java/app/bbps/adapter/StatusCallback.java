/*
 * Turns the reply to a status request into a dialog shown in the context of the TransactionAdapter
 * that made it. A successful reply shows the parsed status under a title made from "#" and the
 * tag. A failed reply shows the parsed error, and an error passed to onError is logged and shown
 * in the same way.
 */
package app.bbps.adapter;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;
import app.helpers.ViewUtils;

public class StatusCallback implements ResultCallback {
    public final TransactionAdapter parent;
    public final String tag;

    public StatusCallback(TransactionAdapter parent, String tag) {
        this.parent = parent;
        this.tag = tag;
    }

    @Override
    public void onResult(String response) {
        try {
            // A null or empty response shows nothing; any exception while parsing or showing the
            // dialog is caught and printed, so it never reaches the caller.
            if (response != null && !response.equalsIgnoreCase("")) {
                if (ResponseParser.isSuccess(response)) {
                    String status = ResponseParser.getStatus(response);

                    // For tag "1234" and status "SUCCESS", the title reads "#1234" and the message
                    // "Status : SUCCESS"; the last argument is 3 here and 0 on the error paths.
                    UiUtils.showTransactionStatusDialog(parent.context, "#" + tag, "Status : " + status, 3);
                } else {
                    String error = ResponseParser.getError(response);
                    // When no error message can be parsed, no dialog is shown.
                    if (error != null) {
                        UiUtils.showTransactionStatusDialog(parent.context, "Error", error, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "m");

        // The error text is logged first, even when it is null; the dialog appears only for a
        // non-null error.
        if (error != null) {
            UiUtils.showTransactionStatusDialog(parent.context, "Error", error, 0);
        }
    }
}
