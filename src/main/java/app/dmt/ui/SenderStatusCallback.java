/*
 * Handles the reply to the sender registration request sent by SenderFormClickListener. It first
 * hides the progress bar and re-enables the submit button, then acts on the status in the reply.
 * NOTREGISTERED shows a dialog. REGISTERED shows the message and opens the sender dashboard.
 * OTPPENDING opens the mobile verification dialog, but only when the reply carries an OTP
 * reference id. Failed replies and network errors show an error dialog and leave the user on the
 * form.
 */
package app.dmt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class SenderStatusCallback implements StatusListener {
    public final SenderRegistrationFragment fragment;

    public SenderStatusCallback(SenderRegistrationFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The form is restored before parsing, so it is usable again whatever the reply holds,
            // even if parsing throws.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.registerButton.setText("Submit");
            fragment.registerButton.setEnabled(true);

            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    String type = ResponseParser.getStatus(response);
                    String message = ResponseParser.getMessage(response);
                    // Only the presence of an OTP reference id is checked; the id itself is not
                    // read here.
                    boolean otpReferenceId = ResponseParser.hasOtpReferenceId(response);

                    // A null status, or any status other than the three handled below, leaves the
                    // form as it is and shows no message.
                    if (type != null){
                        // Comparisons ignore case, so "registered" and "REGISTERED" both match.
                        if (type.compareToIgnoreCase("NOTREGISTERED") == 0) {
                            UiUtils.showStatusDialog(fragment.context, type, message, 0);
                        } else if(type.compareToIgnoreCase("REGISTERED") == 0){
                            // Show success toast
                            Toast.makeText(fragment.context, message, Toast.LENGTH_LONG)
                                    .show();

                            // Navigate to dashboard
                            Fragment senderDashboardFragment = new SenderDashboardFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Channel", fragment.channel);
                            // The mobile number is read back from the form field when the reply
                            // arrives.
                            bundle.putString("MobileNo", fragment.mobileEdit.getText().toString().trim());
                            bundle.putBoolean("IsNewSender", true);
                            senderDashboardFragment.setArguments(bundle);
                            fragment.listener.replaceFragment(senderDashboardFragment);
                        }else if(type.compareToIgnoreCase("OTPPENDING") == 0 && otpReferenceId){
                            // Show OTP Dialog
                            SenderRegistrationFragment.showVerifyMobileDialog(fragment);
                        }
                    }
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
        // Restores the form in the same way as onSuccess before reporting the error.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.registerButton.setText("Submit");
        fragment.registerButton.setEnabled(true);
        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
