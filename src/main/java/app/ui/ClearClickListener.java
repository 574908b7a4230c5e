/*
 * On click, blanks the email verify button's label, shows the email progress indicator and asks
 * VerifyOtpSheet to resend the OTP 400 ms later, with the flag false.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearClickListener implements View.OnClickListener {

    public final VerifyOtpSheet fragment;

    public ClearClickListener(VerifyOtpSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.verifyEmailButton.setText("");
        // The delayed runnable is posted on the view returned by setProgressVisibility, so the
        // resend runs on the UI thread after the delay.
        ViewUtils.setProgressVisibility(fragment.emailProgress, 0).postDelayed(new Runnable() {
            @Override
            public void run() {
                VerifyOtpSheet.resendOtp(fragment, false);
            }
        }, 400);
    }
}
