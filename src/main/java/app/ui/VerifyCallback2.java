/*
 * Handles the reply to the OTP dialog's verify request. Both paths hide the progress bar and reset
 * the button text to "Verify". A success hides the resend area with INVISIBLE, which keeps its
 * space in the layout. A failed response shows its parsed error message in a status dialog when
 * one is present. A transport error is logged and, if not null, shown in the dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class VerifyCallback2 implements ResponseCallback {
    public final OtpVerifyDialog owner;

    public VerifyCallback2(OtpVerifyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            owner.progressBar.setVisibility(View.GONE);
            // Only the text is reset; the button's enabled state is left unchanged here.
            owner.verifyButton.setText("Verify");

            if (ResponseParser.isSuccess(response)) {
                owner.resendLayout.setVisibility(View.INVISIBLE);
            } else {
                String errorMessage = ResponseParser.getErrorMessage(response);
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(owner.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, OtpVerifyDialog.TAG);
        owner.progressBar.setVisibility(View.GONE);
        owner.verifyButton.setText("Verify");
        if (error != null) {
            AppUtils.showStatusDialog(owner.context, "Error", error, 0);
        }
    }
}
