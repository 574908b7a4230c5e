/*
 * Handles a server reply for a BillPaymentFragment, reading and updating that fragment's public
 * fields directly. Every reply and every error first hides the progress bar and re-enables the
 * fetch button with its mode label. A success reply that carries bill data opens BBPSFetchPayBills
 * with the category, selected biller, customer number, raw reply and biller inputs, under request
 * code 674, which the fragment's onActivityResult handles. Other replies show an error dialog when
 * a message can be parsed from them.
 */
package app.bbps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

import in.evletix.app.bbps.activity.BBPSFetchPayBills;

public class BillDetailsCallback implements ResultCallback {

    public final BillPaymentFragment owner;
    /**
     * Customer number captured when this callback was made, passed on unchanged to the bill
     * screen.
     */
    public final String customerNumber;

    public BillDetailsCallback(BillPaymentFragment fragment, String customer) {
        this.owner = fragment;
        this.customerNumber = customer;
    }

    @Override
    public void onResult(String body) {
        owner.progressBar.setVisibility(View.GONE);
        owner.fetchButton.setEnabled(true);
        // isFetchMode picks the label: true gives "Fetch", false gives "Pay".
        if (owner.isFetchMode) {
            owner.fetchButton.setText("Fetch");
        } else {
            owner.fetchButton.setText("Pay");
        }
        if (body != null) {
            try {
                if (ResponseParser.isSuccess(body)) {
                    if (ResponseParser.hasBillData(body)) {
                        Intent intent = new Intent(owner.context, BBPSFetchPayBills.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Category", owner.category.title);
                        bundle.putString("CustomerNumber", customerNumber);
                        bundle.putInt("BBPSBillerID", owner.selectedBiller.id);
                        bundle.putString("BillerName", owner.selectedBiller.name);
                        bundle.putString("BillDetails", body.trim());
                        bundle.putParcelableArrayList("BillerInputs", owner.billerInputs);
                        intent.putExtras(bundle);
                        // 674: request code handled in BillPaymentFragment.onActivityResult
                        owner.startActivityForResult(intent, 674);
                    } else {
                        // A success reply without bill data shows the bill-specific error; a null
                        // message shows nothing.
                        String errorMsg = ResponseParser.parseBillError(body);
                        if (errorMsg != null) {
                            UiUtils.showTransactionStatusDialog(owner.context, "Error", errorMsg, 0);
                        }
                    }
                } else {
                    String errorMsg = ResponseParser.parseErrorMessage(body);
                    if (errorMsg != null) {
                        UiUtils.showTransactionStatusDialog(owner.context, "Error", errorMsg, 0);
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged; the button and progress bar were already
                // restored above.
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors only restore the button and progress bar; no message reaches the user.
     */
    @Override
    public void onError(String error) {
        owner.progressBar.setVisibility(View.GONE);
        owner.fetchButton.setEnabled(true);
        if (owner.isFetchMode) {
            owner.fetchButton.setText("Fetch");
        } else {
            owner.fetchButton.setText("Pay");
        }
    }
}
