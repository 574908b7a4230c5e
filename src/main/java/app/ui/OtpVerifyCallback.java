/*
 * Handles the reply to an OTP check in the verify sheet. isRegistration chooses which half of the
 * sheet the reply belongs to: the mobile pin view or the email pin view. Every reply, success or
 * error, first hides both progress bars and resets both buttons to Verify. A verified code moves
 * the flow on. A rejected code, or a transport error, shakes the matching pin view and turns its
 * line red for 400 ms.
 */
package app.ui;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.helpers.ViewUtils;

import in.evletix.R;

public class OtpVerifyCallback implements ResponseCallback {
    public final VerifyOtpSheet owner;
    /**
     * True for the mobile step, false for the email step. It also goes to the parser when reading
     * the verified flag.
     */
    public final boolean isRegistration;

    public OtpVerifyCallback(VerifyOtpSheet owner, boolean isRegistration) {
        this.owner = owner;
        this.isRegistration = isRegistration;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            /** Reset Buttons Text */
            owner.mobileProgress.setVisibility(View.GONE);
            owner.emailProgress.setVisibility(View.GONE);
            owner.verifyMobileButton.setText("Verify");
            owner.verifyEmailButton.setText("Verify");

            // A reply whose overall status is failure stops here, after the reset above, with no
            // shake and no advance.
            boolean success = ResponseParser.isSuccess(response);
            if (success) {
                boolean isVerified = ResponseParser.isOtpVerified(response, isRegistration);
                if (isRegistration) {
                    if (isVerified) {
                        // When the mobile code is verified, the flipper moves to the next page,
                        // the email resend layout is hidden, and a countdown timer is started for
                        // the sheet.
                        owner.otpFlipper.showNext();
                        owner.emailResendLayout.setVisibility(View.INVISIBLE);
                        new OtpCountDownTimer(owner, true, 30000L, 1000L).start();
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(
                                owner.getContext(), R.anim.shake);
                        owner.mobilePinView.startAnimation(shake);
                        owner.mobilePinView.setLineColor(Color.RED);
                        // After 400 ms the line color goes back to white, so the red line only
                        // flashes.
                        new Handler().postDelayed(() -> owner.mobilePinView.setLineColor(Color.WHITE), 400);
                    }
                } else {
                    if (isVerified) {
                        // When the email code is verified, registration is sent with the sheet's
                        // b2bUser.
                        VerifyOtpSheet.sendRegistration(owner, owner.b2bUser);
                    } else {
                        Animation shake = AnimationUtils.loadAnimation(
                                owner.getContext(), R.anim.shake);
                        owner.emailPinView.startAnimation(shake);
                        owner.emailPinView.setLineColor(Color.RED);
                        new Handler().postDelayed(() -> owner.emailPinView.setLineColor(Color.WHITE), 400);
                    }
                }
            }
        } catch (Exception e) {
            // Parse or view exceptions are printed. The buttons have already been reset by then.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // Logged under the fixed tag REGISTRATION.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "REGISTRATION");

        /** Reset Buttons Text */
        owner.mobileProgress.setVisibility(View.GONE);
        owner.emailProgress.setVisibility(View.GONE);
        owner.verifyMobileButton.setText("Verify");
        owner.verifyEmailButton.setText("Verify");
        Animation shake = AnimationUtils.loadAnimation(
                owner.getContext(), R.anim.shake);
        // The same shake and red flash as a rejected code, on the pin view chosen by
        // isRegistration.
        if (isRegistration) {
            owner.mobilePinView.startAnimation(shake);
            owner.mobilePinView.setLineColor(Color.RED);
            new Handler().postDelayed(() -> owner.mobilePinView.setLineColor(Color.WHITE), 400);
        } else {
            owner.emailPinView.startAnimation(shake);
            owner.emailPinView.setLineColor(Color.RED);
            new Handler().postDelayed(() -> owner.emailPinView.setLineColor(Color.WHITE), 400);
        }
    }
}
