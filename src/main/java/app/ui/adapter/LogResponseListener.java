/*
 * Receives the outcome of a network request for a TransactionAdapter2 and shows it as a status
 * dialog on that adapter's context. A successful parsed response shows its status under a title
 * built from the tag. A failed response shows its error message. A transport error is logged and
 * shown the same way.
 */
package app.ui.adapter;

import app.helpers.ViewUtils;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class LogResponseListener implements StatusListener {

    /**
     * Only its context is read, as the host for dialogs.
     */
    public final TransactionAdapter2 requestContext;
    /**
     * Shown after "#" as the success dialog title, so tag "T42" gives "#T42".
     */
    public final String tag;

    public LogResponseListener(TransactionAdapter2 requestContext, String tag) {
        this.requestContext = requestContext;
        this.tag = tag;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // A null or empty response shows nothing.
            if (response != null && !response.equalsIgnoreCase("")) {

                if (ResponseParser.isSuccess(response)) {
                    String status = ResponseParser.getStatus(response);
                    UiUtils.showStatusDialog(requestContext.context, "#" + tag, "Status : " + status, 2);
                } else {
                    String error = ResponseParser.getErrorMessage(response);
                    // A failed response without an error message shows nothing.
                    if (error != null) {
                        UiUtils.showStatusDialog(requestContext.context, "Error", error, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from showing the dialog is printed and swallowed, so
            // no dialog appears for it.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "q");
        // A null error is logged but shows no dialog.
        if (error != null) {
            UiUtils.showStatusDialog(requestContext.context, "Error", error, 0);
        }
    }
}
