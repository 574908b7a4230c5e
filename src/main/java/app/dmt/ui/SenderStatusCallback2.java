/*
 * Handles a sender status response on the sender number screen. Every reply first returns the Next
 * button to idle. A not-registered sender is registered straight away with no confirmation dialog,
 * and a registered sender has its details fetched. Both paths put the button back into the loading
 * state first. A pending OTP opens the OTP dialog only when the response requires one. Failures
 * show their message in an error dialog.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class SenderStatusCallback2 implements StatusListener {
    public final SenderNumberFragment fragment;

    public SenderStatusCallback2(SenderNumberFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onSuccess(String response) {
        try {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.registerButton.setText("Next");
            fragment.registerButton.setEnabled(true);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    String status = ResponseParser.getRegistrationStatus(response);
                    boolean otpRequired = ResponseParser.isOtpRequired(response);
                    if (status != null) {
                        // Unlike the check callback, this branch calls registerSender directly
                        // instead of asking the user first.
                        if (status.compareToIgnoreCase("NOTREGISTERED") == 0) {
                            fragment.registerButton.setText("");
                            fragment.progressBar.setVisibility(View.VISIBLE);
                            fragment.registerButton.setEnabled(false);
                            SenderNumberFragment.registerSender(fragment);
                        } else if (status.compareToIgnoreCase("REGISTERED") == 0) {
                            fragment.registerButton.setText("");
                            fragment.progressBar.setVisibility(View.VISIBLE);
                            fragment.registerButton.setEnabled(false);
                            SenderNumberFragment.fetchSenderDetails(fragment);
                        } else if (status.compareToIgnoreCase("OTPPENDING") == 0) {
                            // Without the OTP-required flag, a pending status leaves the screen
                            // idle with no dialog.
                            if (otpRequired) {
                                SenderNumberFragment.showSenderDialog(fragment);
                            }
                        }
                    }
                } else {
                    // An unsuccessful response without a message shows nothing; only the button
                    // restore above takes effect.
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        UiUtils.showStatusDialog(fragment.mContext, "Error", message, 0);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.registerButton.setText("Next");
        fragment.registerButton.setEnabled(true);
        if (message != null) {
            UiUtils.showStatusDialog(fragment.mContext, "Error", message, 0);
        }
    }
}
