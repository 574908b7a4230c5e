/*
 * Handles the server reply to a status check for one row of a WalletTransactionAdapter. It shows
 * the returned status in a dialog and, when the message contains a known phrase, rewrites that
 * row's status and redraws it. The tag becomes the dialog title after a leading "#", and position
 * picks the row in adapter.transactions, so the list must still hold that row when the reply
 * arrives. Failure replies and transport errors show an error dialog instead.
 */
package app.adapter;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.Transaction;

import app.helpers.ViewUtils;

public class TransactionStatusListener implements ResponseCallback {

    public final WalletTransactionAdapter adapter;
    public final String tag;
    public final int position;

    public TransactionStatusListener(
            WalletTransactionAdapter adapter,
            String tag,
            int position
    ) {
        this.adapter = adapter;
        this.tag = tag;
        this.position = position;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // A null or empty response is ignored without any dialog.
            if ((response != null) && (!response.equalsIgnoreCase(""))) {
                if (ResponseParser.isSuccess(response)) {
                    String statusValue = ResponseParser.getMessage(response);
                    AppUtils.showStatusDialog(
                            adapter.context,
                            "#" + tag,
                            "Status : " + statusValue,
                            2
                    );
                    // The dialog is already shown by this point, so an out-of-range position still
                    // displays the status before get throws into the catch below.
                    Transaction transaction = adapter.transactions.get(position);
                    // Map the server's status message to the displayed status
                    String status = null;
                    // Checks run in order and the first phrase found wins, e.g. "Transaction
                    // pending" gives "Pending". Both "Transaction fail" and "Invalid Transaction"
                    // map to "Rejected", and "Error in checking status" maps to "Pending".
                    if (statusValue.contains("Transaction successful")) {
                        status = "Successful";
                    } else if (statusValue.contains("Transaction fail")) {
                        status = "Rejected";
                    } else if (statusValue.contains("Transaction pending")) {
                        status = "Pending";
                    } else if (statusValue.contains("Invalid Transaction")) {
                        status = "Rejected";
                    } else if (statusValue.contains("Error in checking status")) {
                        status = "Pending";
                    }
                    // A message matching no phrase leaves the row's status and display unchanged.
                    if (status != null) {
                        transaction.status = status;
                        adapter.transactions.set(
                                position,
                                transaction
                        );
                        // Redraws only this row so the new status text appears.
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    String errorMsg = ResponseParser.getErrorMessage(response);
                    // A failure reply with no error message shows nothing.
                    if (errorMsg != null) {
                        AppUtils.showStatusDialog(
                                adapter.context,
                                "Error", errorMsg,
                                0
                        );
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as from parsing or a stale position, is printed and swallowed.
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat(
                "onErrorResponse: ",
                error, "a1"
        );
        // A null error is still logged but gets no dialog.
        if (error != null) {
            AppUtils.showStatusDialog(
                    adapter.context,
                    "Error", error,
                    0
            );
        }
    }
}
