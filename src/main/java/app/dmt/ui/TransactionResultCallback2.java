/*
 * Handles the transaction-status reply for DmtTransferFragment and, when the reply holds a
 * transaction, shows the receipt fragment through the activity's support fragment manager. Both
 * the success and error paths first restore the send button to "Next", enable it and hide the
 * progress bar. Only the first parsed transaction is shown, and its arguments also carry the
 * selected beneficiary's id, the next channel stored by FeeCallback and a send-more flag. Failures
 * are only logged, with no dialog for the user.
 */
package app.dmt.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;


import app.helpers.ViewUtils;

import app.dmt.model.Transaction;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;

import java.util.ArrayList;

public class TransactionResultCallback2 implements StatusListener {
    public final DmtTransferFragment fragment;

    public TransactionResultCallback2(DmtTransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            this.fragment.sendButton.setText("Next");
            this.fragment.sendButton.setEnabled(true);
            this.fragment.progressBar.setVisibility(View.GONE);
            // A null or empty body stops here after the button reset, with no message for the
            // user.
            if (response == null || response.equalsIgnoreCase("")) {
                Log.e(this.fragment.TAG, "onSuccess: null response");
                return;
            }
                    Log.e("onSuccessResponse: ", response);
                    if (ResponseParser.isSuccess(response)) {
                        ArrayList <Transaction> transactions = ResponseParser.parseTransactions(response);
                        // A successful reply with no transactions returns silently, so the user
                        // sees only the re-enabled button.
                        if (transactions.size() > 0) {
                            TransactionReceiptFragment transactionReceiptFragment = new TransactionReceiptFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Transaction", transactions.get(0));
                            // The fragment's beneficiary must be set before this reply arrives, or
                            // this line throws and the catch below drops the receipt.
                            bundle.putString("BeneficiaryID", this.fragment.beneficiary.id);
                            bundle.putString("NextChannel", this.fragment.nextChannel);
                            bundle.putBoolean("SendMore", true);
                            transactionReceiptFragment.setArguments(bundle);
                            // The activity must be of type AppCompatActivity, or the cast throws and the receipt
                            // is not shown.
                            transactionReceiptFragment.show(((AppCompatActivity) this.fragment.getActivity()).getSupportFragmentManager(), this.fragment.TAG);
                            return;
                        }
                        return;
                    }
                    String errorMessage = ResponseParser.getErrorMessage(response);
                    if (errorMessage != null) {
                        Log.e(this.fragment.TAG, "onSuccess: " + errorMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    @Override
    public void onError(String message) {
        // Logs the message with the fragment tag; unlike the other callbacks, no error dialog is
        // shown.
        ViewUtils.logErrorConcat("onErrorResponse: ", message, this.fragment.TAG);
        this.fragment.sendButton.setText("Next");
        this.fragment.sendButton.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
    }
}
