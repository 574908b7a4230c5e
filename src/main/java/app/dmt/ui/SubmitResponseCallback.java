/*
 * Handles the reply to the beneficiary registration submit. It restores the submit button; on
 * success it stores the next channel on the fragment and asks the fragment to fetch DMT
 * beneficiaries with the reference id from the reply. A failed reply or a network error shows an
 * error dialog instead.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class SubmitResponseCallback implements StatusListener {
    public final BeneficiaryRegistrationFragment fragment;

    public SubmitResponseCallback(BeneficiaryRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(fragment.tag, "onSuccess: " + response);
            fragment.progressSubmit.setVisibility(View.GONE);
            fragment.btnSubmit.setText("Submit");
            fragment.btnSubmit.setEnabled(true);

            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    String referenceId = ResponseParser.getReferenceId(response);
                    // nextChannel is stored on the fragment before the fetch starts.
                    // TransactionResultCallback later reads fragment.nextChannel when it builds
                    // the receipt bundle.
                    fragment.nextChannel = ResponseParser.getNextChannel(response);

                    BeneficiaryRegistrationFragment.fetchDmtBeneficiaries(fragment, referenceId);
                } else {
                    String errorMessage = ResponseParser.getErrorMessage(response);
                    if (errorMessage != null) {
                        UiUtils.showStatusDialog(fragment.context, "Error", errorMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        fragment.progressSubmit.setVisibility(View.GONE);
        fragment.btnSubmit.setText("Submit");
        fragment.btnSubmit.setEnabled(true);

        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
