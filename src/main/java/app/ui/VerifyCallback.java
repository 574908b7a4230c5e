/*
 * Both callbacks hide the owner's progress bar and put the button label back to Verify; only a
 * failure reply that carries a message opens a status dialog, and network errors are just logged.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

/**
 * Resets the verify button after the OTP send request and shows a failure message.
 */
public class VerifyCallback
        implements ResponseCallback {
    public final OtpVerifyDialog owner;

    public VerifyCallback(OtpVerifyDialog c) {
        owner = c;
    }

    @Override
    public void onError(String s) {
        ViewUtils.logErrorConcat("onErrorResponse: ", s, OtpVerifyDialog.TAG);
        owner.progressBar.setVisibility(View.GONE);
        owner.verifyButton.setText("Verify");
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            owner.progressBar.setVisibility(View.GONE);
            owner.verifyButton.setText("Verify");
            // A success reply does nothing further here, and a failure without an error message
            // stays silent.
            if (!ResponseParser.isSuccess(response)) {
                String errorMessage = ResponseParser.getErrorMessage(response);
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(owner.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
