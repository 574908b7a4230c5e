/*
 * Handles a click on the OTP sheet's verify button. It swaps the button label for a progress
 * indicator, then resends the OTP after 400 ms.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearTextClickListener implements View.OnClickListener {
    public final VerifyOtpSheet fragment;

    public ClearTextClickListener(VerifyOtpSheet sheet) {
        this.fragment = sheet;
    }

    @Override public void onClick(View v) {
        fragment.verifyMobileButton.setText("");
        // The resend is posted with a 400 ms delay on the view that setProgressVisibility returns,
        // after the progress indicator is made visible.
        ViewUtils.setProgressVisibility(fragment.mobileProgress, View.VISIBLE).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        VerifyOtpSheet.resendOtp(fragment, true);
                    }
                }, 400);
    }
}
