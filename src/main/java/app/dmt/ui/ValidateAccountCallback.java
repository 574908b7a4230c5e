/*
 * Handles the reply to account validation for the beneficiary registration screen. It first
 * restores the validate button and hides the spinner that AddBeneficiaryClickListener showed. On
 * success it marks the owner as agreed and fills the account-holder name from the reply's message;
 * on failure it shows the error in a dialog.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class ValidateAccountCallback
        implements StatusListener {
    public final BeneficiaryRegistrationFragment owner;

    public ValidateAccountCallback(BeneficiaryRegistrationFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(owner.tag, "onSuccess: " + response);
            owner.btnValidate.setText("Validate");
            owner.progressValidate.setVisibility(View.GONE);
            // The button is restored before parsing, so it comes back even if the reply cannot be
            // read.
            owner.btnValidate.setEnabled(true);

            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    owner.agreed = true;
                    String accountName = ResponseParser.parseMessage(response);
                    // With no parsable name, agreed is still set and the name field keeps its
                    // current text.
                    if (accountName != null) {
                        owner.etAccountHolderName.setText(accountName);
                    }
                } else {
                    String errorMessage = ResponseParser.parseErrorMessage(response);
                    if (errorMessage != null) {
                        UiUtils.showStatusDialog(owner.context, "Error", errorMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        owner.btnValidate.setText("Validate");
        owner.progressValidate.setVisibility(View.GONE);
        owner.btnValidate.setEnabled(true);
        // A null error restores the button but shows no message.
        if (error != null) {
            UiUtils.showStatusDialog(owner.context, "Error", error, 0);
        }
    }
}
