/*
 * Handles the response to the sender registration check on the sender number screen. Both success
 * and error first return the Next button to its idle state. A successful response is branched on
 * its registration status. A not-registered sender gets a dialog asking whether to register, a
 * registered sender has its details fetched, and a pending OTP opens the OTP dialog only when the
 * response says an OTP is required. An unsuccessful response or a transport error shows its
 * message in an error dialog when one exists.
 */
package app.dmt.ui;

import android.view.View;

import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class SenderCheckCallback implements StatusListener {
    public final SenderNumberFragment fragment;

    public SenderCheckCallback(SenderNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Restoring the button first means every branch starts idle. The REGISTERED branch
            // then puts it back into the loading state before fetching details.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.registerButton.setText("Next");
            fragment.registerButton.setEnabled(true);
            if (response != null) {
                if (ResponseParser.isSuccess(response)) {
                    String status = ResponseParser.getRegistrationStatus(response);
                    boolean otpRequired = ResponseParser.isOtpRequired(response);
                    if (status != null) {
                        // Statuses are compared without regard to case. An unrecognized status, or
                        // OTPPENDING without the OTP flag, leaves the screen idle with no message.
                        if (status.compareToIgnoreCase("NOTREGISTERED") == 0) {
                            String message = "The sender is not registered.\nDo you want to register?";
                            // The mobile number is read from the input again at this point, not
                            // taken from the request that produced this response.
                            SenderNumberFragment.showRegisterDialog(fragment, fragment.mContext, message, fragment.mobileInput.getText().toString().trim());
                        } else if (status.compareToIgnoreCase("REGISTERED") == 0) {
                            fragment.registerButton.setText("");
                            fragment.progressBar.setVisibility(View.VISIBLE);
                            fragment.registerButton.setEnabled(false);
                            SenderNumberFragment.fetchSenderDetails(fragment);
                        } else if (status.compareToIgnoreCase("OTPPENDING") == 0) {
                            if (otpRequired) {
                                SenderNumberFragment.showSenderDialog(fragment);
                            }
                        }
                    }
                } else {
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
