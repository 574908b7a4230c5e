/*
 * A click on the verify button blanks its text and passes the progress bar to
 * ViewUtils.setProgressVisibility. 400 ms later it runs OtpVerifyDialog.sendOtpRequest for the
 * owning dialog, posting on the view that call returns.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearAmountClickListener implements View.OnClickListener {
    public final OtpVerifyDialog owner;

    public ClearAmountClickListener(OtpVerifyDialog parent) {
        owner = parent;
    }

    @Override
    public void onClick(View v) {
        owner.verifyButton.setText("");
        ViewUtils.setProgressVisibility(owner.progressBar, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
                OtpVerifyDialog.sendOtpRequest(owner);
            }
        }, 400);
    }
}
