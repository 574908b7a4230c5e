package app.ui;

import android.view.View;

import c.a.a.a.a_2;

/**
 * Clears the coin field and resends the service request 200 ms later without the flag.
 */
public class ClearSearchClickListener implements View.OnClickListener {
    public final ServiceDetailsFragment host;

    public ClearSearchClickListener(ServiceDetailsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.buyCoinButton.setText("");
        a_2.n0(host.coinProgress, 0).postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceDetailsFragment.sendServiceRequest(host,false);
            }
        }, 200);
    }
}
