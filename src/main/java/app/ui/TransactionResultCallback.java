/*
 * Receives the mPOS transaction outcome for the sale fragment. onResult resets the button, loader
 * and inputs, then parses the transaction. If a transaction is parsed, it passes it to
 * makeSignedRecharge and opens a ReceiptSheet that carries it under the "Transaction" key.
 * onStatus updates the progress text, and onError restores the button and shows the error text.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.data.model.TransactionData2;
import app.common2.ResponseParser;
import app.common2.ResultListener;

public class TransactionResultCallback implements ResultListener {
    public final MPosSaleFragment fragment;

    public TransactionResultCallback(MPosSaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onResult(String response) {
        try {
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);
            fragment.progressBar.setVisibility(View.GONE);
            fragment.loaderLayout.setVisibility(View.GONE);
            // Amount, mobile and remark are cleared before parsing, so the inputs are emptied even
            // when no transaction is parsed.
            fragment.amountInput.setText("");
            fragment.mobileInput.setText("");
            fragment.remarkInput.setText("");
            Log.e(MPosSaleFragment.TAG, "onSuccess: " + response);
            TransactionData2 transactionData2 = ResponseParser.parseTransaction(response);

            // A null parse result shows no receipt and gives no other message.
            if (transactionData2 != null) {
                // makeSignedRecharge runs before the receipt sheet is built, and is given the same
                // parsed object the sheet shows.
                MPosSaleFragment.makeSignedRecharge(fragment, transactionData2);
                ReceiptSheet receiptSheet = new ReceiptSheet();
                Bundle bundle = new Bundle();
                bundle.putParcelable("Transaction", transactionData2);
                receiptSheet.setArguments(bundle);
                // The cast needs fragment.context to be an AppCompatActivity. Any other context
                // throws ClassCastException, which the catch below handles, so no receipt appears.
                receiptSheet.show(((androidx.appcompat.app.AppCompatActivity) fragment.context).getSupportFragmentManager(),
                        MPosSaleFragment.TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onStatus(String error) {
        // Only the progress text changes here. The button, progress bar and loader are left as
        // they are.
        fragment.progressText.setText(error);
    }

    @Override public void onError(String error) {
        fragment.proceedButton.setText("Proceed");
        fragment.proceedButton.setEnabled(true);
        fragment.progressBar.setVisibility(View.GONE);
        // Unlike onResult, this leaves loaderLayout's visibility and the input fields as they
        // were, and puts the error text in the progress text.
        fragment.progressText.setText(error);
    }
}
