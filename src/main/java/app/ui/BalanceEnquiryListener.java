/*
 * Handles the outcome of a transaction request started from MposWithdrawFragment by writing
 * straight into that fragment's public views and flags. onStatus sends progress text to the
 * fragment's progress label. onResult and onError both restore the proceed button and hide the
 * spinner, so the user can try again. On a result, the reply is parsed once, and the fragment's
 * isCashWithdrawal flag chooses between a receipt sheet and a balance dialog.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.data.model.TransactionData2;
import app.common2.ResultListener;
import app.common2.ResponseParser;
import app.common2.AppUtils;

public class BalanceEnquiryListener implements ResultListener {
    public final MposWithdrawFragment enquiryFragment;

    public BalanceEnquiryListener(MposWithdrawFragment fragment){
        this.enquiryFragment = fragment;
    }

    @Override
    public void onResult(String result) {
        try {
            Log.e(MposWithdrawFragment.TAG, "onSuccess: " + result);

            // The form is reset before parsing, so a reply that fails to parse still leaves the
            // button enabled and the fields blank.
            enquiryFragment.proceedButton.setText("Proceed");
            enquiryFragment.proceedButton.setEnabled(true);
            enquiryFragment.progressBar.setVisibility(View.GONE);
            enquiryFragment.loaderLayout.setVisibility(View.GONE);

            // Set fields to blank
            enquiryFragment.amountField.setText("");
            enquiryFragment.mobileField.setText("");
            enquiryFragment.remarkField.setText("");

            TransactionData2 data = ResponseParser.parseTransaction(result);
            // When parsing gives null, the user sees nothing further.
            if (data != null) {
                if(enquiryFragment.isCashWithdrawal) {
                    MposWithdrawFragment.submitTransactionResult(enquiryFragment, data);
                    final ReceiptSheet receiptSheet = new ReceiptSheet();
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("Transaction", data);
                    receiptSheet.setArguments(bundle);
                    // The cast needs the fragment's context to be an AppCompatActivity; any other
                    // context throws, and the catch below only prints the error.
                    receiptSheet.show(((AppCompatActivity) enquiryFragment.context).getSupportFragmentManager(), MposWithdrawFragment.TAG);
                }
                else {
                    // Only "00", in any letter case, counts as success; for example, "01" leads to
                    // the failure dialog. A null code throws, and the catch prints it.
                    if (data.responseCode.compareToIgnoreCase("00") == 0) {
                        // Show Balance
                        AppUtils.showStatusDialog(enquiryFragment.context, "Balance Enquiry", data.balance, 1);
                    } else {
                        // Show failed balance enquiry msg
                        AppUtils.showStatusDialog(enquiryFragment.context, "Error", "Failed to fetch balance", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(final String message) {
        enquiryFragment.progressLabel.setText(message);
    }

    @Override
    public void onError(String result) {
        enquiryFragment.proceedButton.setText("Proceed");
        enquiryFragment.proceedButton.setEnabled(true);
        enquiryFragment.progressBar.setVisibility(View.GONE);
        // The error text replaces whatever onStatus last wrote to the same label.
        enquiryFragment.progressLabel.setText(result);
    }
}
