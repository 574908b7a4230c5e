/*
 * On click, blanks the host's buy-coin button text and updates the coin progress view through
 * ViewUtils. It then posts a task that calls ServiceDetailsFragment.sendServiceRequest with false
 * after 200 ms.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class ClearSearchClickListener implements View.OnClickListener {
    public final ServiceDetailsFragment host;

    public ClearSearchClickListener(ServiceDetailsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.buyCoinButton.setText("");
        ViewUtils.setProgressVisibility(host.coinProgress, 0).postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceDetailsFragment.sendServiceRequest(host,false);
            }
        }, 200);
    }
}
