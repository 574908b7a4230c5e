/*
 * Handles the reply to a request made from DmtTransferFragment. Both paths first set the send
 * button back to "Next", enable it and hide the progress bar, undoing the busy state set before
 * the request. A successful reply stores the next channel on the fragment and passes the reply's
 * reference id to DmtTransferFragment.requestDmtStatus. A failed reply or a network error shows
 * the server's message in a dialog when one exists.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class FeeCallback implements StatusListener {
    public final DmtTransferFragment fragment;

    public FeeCallback(DmtTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
                    Log.e(this.fragment.TAG, "onSuccess: " + response);
                    this.fragment.sendButton.setText("Next");
                    this.fragment.sendButton.setEnabled(true);
                    this.fragment.progressBar.setVisibility(View.GONE);
                    if (response != null) {
                        if (ResponseParser.isSuccess(response)) {
                            String id = ResponseParser.getReferenceId(response);
                            // nextChannel is set before the status request is sent, and
                            // TransactionResultCallback2 reads this field when it builds the
                            // receipt arguments.
                            this.fragment.nextChannel = ResponseParser.getNextChannel(response);
                            DmtTransferFragment.requestDmtStatus(this.fragment, id);
                            return;
                        }
                        String errorMessage = ResponseParser.getErrorMessage(response);
                        if (errorMessage != null) {
                            UiUtils.showStatusDialog(this.fragment.context, "Error", errorMessage, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onError(String message) {
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.sendButton.setText("Next");
        this.fragment.sendButton.setEnabled(true);
        if (message != null) {
            UiUtils.showStatusDialog(this.fragment.context, "Error", message, 0);
        }
    }
}
