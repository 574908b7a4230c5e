/*
 * Handles the reply to a transaction request made from BeneficiaryRegistrationFragment. It first
 * restores the submit button. When the reply succeeds and holds at least one transaction, it shows
 * a TransactionReceiptFragment dialog for the first one, passing the fragment's referenceId, its
 * nextChannel and a SendMore flag. Error messages, null or empty replies and network errors are
 * only logged.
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

public class TransactionResultCallback implements StatusListener {
    public final BeneficiaryRegistrationFragment fragment;

    public TransactionResultCallback(BeneficiaryRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The button is restored first, so the form is usable again whatever follows.
            fragment.progressSubmit.setVisibility(View.GONE);
            fragment.btnSubmit.setText("Submit");
            fragment.btnSubmit.setEnabled(true);

            // equalsIgnoreCase("") catches only an empty body; a body of only whitespace still
            // goes on to parsing.
            if (response != null && !response.equalsIgnoreCase("")){
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    ArrayList<Transaction> transactions = ResponseParser.parseTransactions(response);

                    // Only the first transaction is shown; any further entries in the reply are
                    // not used.
                    if (transactions.size() > 0) {
                        // Open transaction receipt fragment
                        TransactionReceiptFragment fragment = new TransactionReceiptFragment();
                        // The local receipt variable shadows the field, so the host fragment is
                        // reached as this.fragment from here on.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Transaction", transactions.get(0));
                        bundle.putString("BeneficiaryID", this.fragment.referenceId);
                        bundle.putString("NextChannel", this.fragment.nextChannel);
                        bundle.putBoolean("SendMore", true);
                        fragment.setArguments(bundle);
                        // The cast requires the host activity to be an AppCompatActivity; the
                        // receipt is shown under the host fragment's tag.
                        fragment.show(((AppCompatActivity) this.fragment.getActivity()).getSupportFragmentManager(),
                                this.fragment.tag);
                    }
                } else {
                    String errorMessage = ResponseParser.getErrorMessage(response);
                    if (errorMessage != null) {
                        // A failed reply is logged but not shown to the user.
                        Log.e(this.fragment.tag, "onSuccess: " + errorMessage);
                    }
                }
            }else {
                Log.e(this.fragment.tag, "onSuccess: null response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // The error is only logged; unlike the other callbacks, no dialog is shown.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, fragment.tag);
        fragment.progressSubmit.setVisibility(View.GONE);
        fragment.btnSubmit.setText("Submit");
        fragment.btnSubmit.setEnabled(true);
    }
}
