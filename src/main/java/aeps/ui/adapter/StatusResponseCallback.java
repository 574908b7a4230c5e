/*
 * Turns the server's reply to a status check into a dialog. The adapter supplies only the context,
 * and the transaction id becomes the dialog title.
 */
package aeps.ui.adapter;

import app.common.AppUtils;
import app.common.ResponseParser;
import app.common.ResultCallback;
import app.helpers.ViewUtils;

public class StatusResponseCallback implements ResultCallback {
    public final AepsTransactionsAdapter adapter;
    public final String requestTag;

    public StatusResponseCallback(AepsTransactionsAdapter adapter, String requestTag) {
        this.adapter = adapter;
        this.requestTag = requestTag;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // A null or empty reply shows nothing. On success the action data appears in a warning
            // dialog titled "#" plus the id; otherwise the parser's error message is shown if it
            // returns one.
            if (result != null && !result.equalsIgnoreCase("")) {
                if (ResponseParser.isSuccess(result)) {
                    String statusResponse = ResponseParser.getActionData(result);
                    AppUtils.showStatusDialog(adapter.context, "#" + requestTag, "Status : " + statusResponse, "warning");
                } else {
                    String statusResponse = ResponseParser.getErrorMessage(result);
                    if (statusResponse != null)
                        AppUtils.showStatusDialog(adapter.context, "Error", statusResponse, "error");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the error under the adapter's tag, and shows it in a dialog only when it is not null.
     */
    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, AepsTransactionsAdapter.TAG);
        if (error != null)
            AppUtils.showStatusDialog(adapter.context, "Error", error, "error");
    }
}
