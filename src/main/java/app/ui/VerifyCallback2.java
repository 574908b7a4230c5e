package app.ui;

import android.util.Log;
import android.view.View;

import text.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

/**
 * Handles the verify reply. On success the resend row is hidden, while on error it stays visible.
 */
public class VerifyCallback2 implements ResponseCallback {
    public final VerificationScreen owner;

    public VerifyCallback2(VerificationScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            owner.progressBar.setVisibility(View.GONE);
            owner.verifyButton.setText("Verify");
            owner.resendLayout.setVisibility(View.INVISIBLE);

            if (!ResponseParser.isSuccess(response)) {
                // The error message is fetched but not used, so a rejected verification shows
                // nothing to the user.
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logError("onErrorResponse: ", error, VerificationScreen.TAG);
        owner.progressBar.setVisibility(View.GONE);
        owner.verifyButton.setText("Verify");
        if (error != null) {
            AppUtils.showStatusDialog(owner.context, "Error", error, 0);
        }
    }
}
