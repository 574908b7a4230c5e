/*
 * Handles the reply to an OTP verification on VerifyOtpSheet. Both reply paths hide both loaders
 * and reset both button labels to "Verify", whichever channel was checked. On a success reply, the
 * resend container of the verified channel is hidden. Any other reply goes to
 * ResponseParser.handleError.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class VerifyResponseCallback implements ResponseCallback {
    public final VerifyOtpSheet screen;
    /**
     * This holds the constructor's isMobile argument. true selects the mobile resend container and
     * false selects the email one.
     */
    public final boolean isPrimary;

    public VerifyResponseCallback(VerifyOtpSheet screen, boolean isMobile) {
        this.screen = screen;
        this.isPrimary = isMobile;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            screen.mobileProgress.setVisibility(View.GONE);
            screen.emailProgress.setVisibility(View.GONE);
            screen.verifyMobileButton.setText("Verify");
            screen.verifyEmailButton.setText("Verify");
            if (ResponseParser.isSuccess(response)) {
                if (isPrimary) {
                    // INVISIBLE rather than GONE keeps the container's space, so nearby views do
                    // not shift.
                    screen.mobileResendContainer.setVisibility(View.INVISIBLE);
                } else {
                    screen.emailResendContainer.setVisibility(View.INVISIBLE);
                }
            }
            // The loader and label reset runs for success and failure; only a failure reply goes on to
            // error handling.
            if (!ResponseParser.isSuccess(response)) {
                ResponseParser.handleError(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // A transport error is logged under "REGISTRATION" and resets the loaders and labels, but
        // leaves both resend containers unchanged.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "REGISTRATION");
        screen.mobileProgress.setVisibility(View.GONE);
        screen.emailProgress.setVisibility(View.GONE);
        screen.verifyMobileButton.setText("Verify");
        screen.verifyEmailButton.setText("Verify");
    }
}
