/*
 * Handles a balance reply for TransactionReceiptFragment. It stores the new balance, the sent flag
 * and the sender on the receipt host and decides whether the send-more views appear. The parsed
 * sender takes the channel name of the receipt's transaction. Failed replies and network errors
 * show a dialog when a message exists.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class TransferResultCallback implements StatusListener {
    public final TransactionReceiptFragment host;

    public TransferResultCallback(TransactionReceiptFragment host) {
        this.host = host;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(host.tag, "onSuccess: " + response);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    host.balance = ResponseParser.getBalance(response);
                    host.isSent = ResponseParser.parseBoolean(response);
                    host.sender = ResponseParser.parseSender(response);
                    // host.transaction must be set before this reply arrives; if it or the parsed
                    // sender is null, this line throws and the catch leaves the send-more views
                    // unchanged.
                    host.sender.channelName = host.transaction.channel;
                    if (host.sendMore) {
                        // This check runs only when sendMore is set: a balance below 100 shows the
                        // views and 100 or more hides them, so 99.99 shows them and 150 hides
                        // them.
                        if (host.balance < 100.0) {
                            host.sendMoreText.setVisibility(View.VISIBLE);
                            host.sendMoreContainer.setVisibility(View.VISIBLE);
                        } else {
                            host.sendMoreText.setVisibility(View.GONE);
                            host.sendMoreContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    String errorMessage = ResponseParser.getErrorMessage(response);
                    if (errorMessage != null) {
                        UiUtils.showStatusDialog(host.context, "Error", errorMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            UiUtils.showStatusDialog(host.context, "Error", message, 0);
        }
    }
}
