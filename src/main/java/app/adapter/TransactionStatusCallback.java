/*
 * Handles the reply of a pending-status request started by CompactTransactionAdapter and reports
 * it in a dialog on the adapter's context. A non-empty reply that ResponseParser treats as success
 * shows the id and the status message; any other non-empty reply shows the parsed error, if there
 * is one. A request error is logged and shown. A null or empty reply shows nothing.
 */
package app.adapter;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.helpers.ViewUtils;

public class TransactionStatusCallback implements ResponseCallback {

    public final CompactTransactionAdapter owner;
    public final String transactionId;

    public TransactionStatusCallback(CompactTransactionAdapter owner, String transactionId) {
        this.owner = owner;
        this.transactionId = transactionId;
    }

    @Override
    public void onSuccess(String response) {
        String str = "";
        try {
            // str is the empty string, so a null or empty reply skips all dialogs.
            if (response != null && !response.equalsIgnoreCase(str)) {
                if (ResponseParser.isSuccess(response)) {
                    String status = ResponseParser.getMessage(response);
                    // An id of TX1 with the message "Success" gives the title "#TX1" and the body
                    // "Status : Success".
                    AppUtils.showStatusDialog(owner.context, "#" + this.transactionId, "Status : " + status, 2);
                } else {
                    String error = ResponseParser.getErrorMessage(response);
                    // When no error message can be parsed, no dialog appears at all.
                    if (error != null) {
                        AppUtils.showStatusDialog(owner.context, "Error", error, 0);
                    }
                }
            }
        } catch (Exception e) {
            // A parsing exception is only printed, so the user sees no dialog for that reply.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        ViewUtils.logErrorConcat("onErrorResponse: ", message, "c1");
        // The message is logged before this check, so a null message is still logged but shows no
        // dialog.
        if (message != null) {
            AppUtils.showStatusDialog(owner.context, "Error", message, 0);
        }
    }
}
