/*
 * Handles the registration-status reply that comes before a transfer on TransferMoreFragment.
 * NOTREGISTERED shows a dialog and finishes the activity. REGISTERED turns the progress indicators
 * back on and submits the pending transfer with the beneficiary's transfer data. OTPPENDING with
 * onboarding required opens the sender dialog, and transport errors show a dialog and finish the
 * activity.
 */
package app.dmt.ui;

import android.view.View;
import android.widget.Toast;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class RegisterResponseListener implements StatusListener {
    public final TransferMoreFragment fragment;

    public RegisterResponseListener(TransferMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        TransferMoreFragment fragment = this.fragment;
        try {
            // Progress is hidden on arrival; the REGISTERED branch turns it back on before calling
            // submitTransfer.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.progressText.setVisibility(View.GONE);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    // The status string that selects the branch; when it is null, nothing happens
                    // beyond hiding progress.
                    String error = ResponseParser.getStatus(response);
                    String successMessage = ResponseParser.getMessage(response);
                    boolean OnboardReqd = ResponseParser.isOnboardRequired(response);
                    if (error != null) {
                        if (error.compareToIgnoreCase("NOTREGISTERED") == 0) {
                            UiUtils.showStatusDialog(fragment.context, error, successMessage, 0);
                            fragment.getActivity().finish();
                        } else if (error.compareToIgnoreCase("REGISTERED") == 0) {
                            Toast.makeText(fragment.context, successMessage, Toast.LENGTH_LONG).show();
                            fragment.progressText.setText("We're almost there sit back & relax, let us do all the hard work ...");
                            fragment.progressText.setVisibility(View.VISIBLE);
                            fragment.progressBar.setVisibility(View.VISIBLE);
                            TransferMoreFragment.submitTransfer(fragment, fragment.beneficiary.transferData);
                        } else if (error.compareToIgnoreCase("OTPPENDING") == 0 && OnboardReqd) {
                            TransferMoreFragment.showSenderDialog(fragment);
                        }
                    }
                } else {
                    // A non-success reply only shows the server message; the activity stays open.
                    String failureMessage = ResponseParser.getErrorMessage(response);
                    if (failureMessage != null) {
                        UiUtils.showStatusDialog(fragment.context, "Error", failureMessage, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; progress was already hidden at the top of the try
            // block.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        TransferMoreFragment fragment = this.fragment;
        fragment.progressBar.setVisibility(View.GONE);
        fragment.progressText.setVisibility(View.GONE);
        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
            fragment.getActivity().finish();
        }
    }
}
