/*
 * Receives the agent's transaction list for a receipt dialog. On a success reply it replaces the
 * fragment's transactionList with the parsed legs and calls bindReceipt to fill the header and
 * detail rows. It then binds the list to transactionDetailsList with a vertical layout and a
 * TransactionAdapter. On an error reply or a network error it shows an error dialog and dismisses
 * the receipt.
 */
package app.dmt.ui;

import androidx.recyclerview.widget.DefaultItemAnimator;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;
import app.ui.adapter.TransactionAdapter;

public class ReceiptLoadCallback implements StatusListener {
    public final TransactionReceiptFragment fragment;

    public ReceiptLoadCallback(TransactionReceiptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(fragment.tag, "onSuccess: " + response);

            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    fragment.transactionList.clear();
                    // The list must be replaced before bindReceipt, which sums the amounts and
                    // checks the status of every leg in it.
                    fragment.transactionList = ResponseParser.parseTransactions(response);

                    TransactionReceiptFragment.bindReceipt(fragment, fragment.transaction);
                    fragment.transactionDetailsList.setHasFixedSize(true);
                    Context context = fragment.context;
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    fragment.transactionDetailsList.setLayoutManager(layoutManager);
                    fragment.transactionDetailsList.setItemAnimator(new DefaultItemAnimator());
                    fragment.transactionsAdapter =
                            new TransactionAdapter(fragment.context, fragment.transactionList);
                    fragment.transactionDetailsList.setAdapter(fragment.transactionsAdapter);
                } else {
                    String errorMessage = ResponseParser.parseErrorMessage(response);
                    // A failure reply whose error message cannot be parsed shows nothing and
                    // leaves the receipt open.
                    if (errorMessage != null) {
                        UiUtils.showStatusDialog(fragment.context, "Error", errorMessage, 0);
                        fragment.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // A null error leaves the receipt open with no message.
        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
            fragment.dismiss();
        }
    }
}
