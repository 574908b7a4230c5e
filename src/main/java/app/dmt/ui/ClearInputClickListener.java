/*
 * Clears the verify button's label on VerifyMobileDialog and shows its progress bar, without
 * changing the button's enabled state or sending any request.
 */
package app.dmt.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearInputClickListener implements View.OnClickListener {
    public final VerifyMobileDialog fragment;

    public ClearInputClickListener(VerifyMobileDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The label stays empty until other code, such as VerifyCallback, sets it again.
        this.fragment.verifyButton.setText("");
        // Shows the progress bar, then posts a task that does nothing.
        ViewUtils.setProgressVisibility(this.fragment.progressBar, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 400);
    }
}
