/*
 * Handles the response to the email verification request sent during registration. Every outcome
 * first hides the progress spinner and restores the button text to "Verify". On success it calls
 * VerifyOtpSheet.authenticateUser with the same user the request was made for. On failure it shows
 * the server or network error message in an "Error" dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.B2BUser;

import app.helpers.ViewUtils;

/**
 * API response callback for the verification request during registration.
 * On success: authenticates the user.
 */
public class RegistrationVerifyCallback implements ResponseCallback {

    public final VerifyOtpSheet host;
    /**
     * The user stored with the request, passed on unchanged to authentication on success.
     */
    public final B2BUser request;

    public RegistrationVerifyCallback(VerifyOtpSheet sheet, B2BUser user) {
        this.host = sheet;
        this.request = user;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            host.emailProgress.setVisibility(View.GONE);
            host.verifyEmailButton.setText("Verify");

            if (ResponseParser.isSuccess(response)) {
                VerifyOtpSheet.authenticateUser(this.host, this.request);
            } else {
                String msg = ResponseParser.getErrorMessage(response);
                // A null message from the parser skips the dialog, so the failure is then silent
                // apart from the reset button.
                if (msg != null) {
                    String title = "Error";
                    AppUtils.showStatusDialog(host.getActivity(), title, msg, 0);
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown while authenticating, is printed and swallowed
            // after the views have been reset.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "REGISTRATION");
        host.emailProgress.setVisibility(View.GONE);
        host.verifyEmailButton.setText("Verify");
        // A null error string is logged but shows no dialog.
        if (error != null) {
            String title = "Error";
            AppUtils.showStatusDialog(host.getActivity(), title, error, 0);
        }
    }
}
