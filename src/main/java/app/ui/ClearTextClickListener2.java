/*
 * On click, blanks the amount button and shows the amount progress indicator. After 200 ms it asks
 * ServiceDetailsFragment to send its service request with the flag true.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearTextClickListener2 implements View.OnClickListener {
    public final ServiceDetailsFragment form;

    public ClearTextClickListener2(ServiceDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.buyAmountButton.setText("");
        ViewUtils.setProgressVisibility(form.amountProgress, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceDetailsFragment.sendServiceRequest(form, true);
            }
        }, 200L);
    }
}
