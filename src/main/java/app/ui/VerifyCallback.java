package app.ui;

import android.util.Log;
import android.view.View;

import c.a.a.a.a_2;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

/**
 * Resets the verify button after a verification request. A failure message is read but not
 * displayed.
 */
public class VerifyCallback
        implements ResponseCallback {
    public final VerificationScreen owner;

    public VerifyCallback(VerificationScreen c) {
        owner = c;
    }

    @Override
    public void onError(String s) {
        a_2.a0("onErrorResponse: ", s, VerificationScreen.TAG);
        owner.progressBar.setVisibility(View.GONE);
        owner.verifyButton.setText("Verify");
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            owner.progressBar.setVisibility(View.GONE);
            owner.verifyButton.setText("Verify");
            if (!ResponseParser.isSuccessful(response)) {
                ResponseParser.getErrorMessage(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
