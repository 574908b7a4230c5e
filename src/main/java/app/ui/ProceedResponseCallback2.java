/*
 * Handles the proceed response for MposWithdrawFragment. On success it takes a transaction
 * reference from the body and starts the transaction with it. On a server or transport failure it
 * shows the message in a status dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProceedResponseCallback2 implements ResponseCallback {
    public final MposWithdrawFragment owner;

    public ProceedResponseCallback2(MposWithdrawFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The progress bar and button are reset before parsing, so the button is usable again
            // even if parsing throws.
            owner.progressBar.setVisibility(View.GONE);
            owner.proceedButton.setText("Proceed");
            owner.proceedButton.setEnabled(true);
            boolean isSuccess = ResponseParser.isSuccess(response);
            if (isSuccess) {
                String transactionRef = ResponseParser.parseTransactionRef(response);
                Log.e(MposWithdrawFragment.TAG, "onSuccess: "+transactionRef);
                // An empty reference starts no transaction and shows nothing.
                if (!transactionRef.isEmpty()) {
                    MposWithdrawFragment.makeTransaction(owner, transactionRef);
                }
            } else {
                String serverResponse = ResponseParser.getErrorMessage(response);
                if (serverResponse != null) {
                    AppUtils.showStatusDialog(owner.context, "Error", serverResponse, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String serverResponse) {
        ViewUtils.logErrorConcat("onErrorResponse: ", serverResponse, MposWithdrawFragment.TAG);
        // Transport errors reset the same controls as the success path before any dialog is shown.
        owner.progressBar.setVisibility(View.GONE);
        owner.proceedButton.setText("Proceed");
        owner.proceedButton.setEnabled(true);
        if (serverResponse != null) {
            AppUtils.showStatusDialog(owner.context, "Error", serverResponse, 0);
        }
    }
}
