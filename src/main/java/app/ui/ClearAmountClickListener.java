package app.ui;

import android.view.View;

import common.view.helper.util.ViewUtils;

/**
 * Shows progress and requests the OTP after 400 ms; the button is blanked but not disabled.
 */
public class ClearAmountClickListener implements View.OnClickListener {
    public final VerificationScreen owner;

    public ClearAmountClickListener(VerificationScreen parent) {
        owner = parent;
    }

    @Override
    public void onClick(View v) {
        owner.verifyButton.setText("");
        ViewUtils.applyVisibility(owner.progressBar, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
                VerificationScreen.sendOtpRequest(owner);
            }
        }, 400);
    }
}
