/*
 * A click hides the apply-invite button and shows the invite progress bar through
 * ViewUtils.setProgressVisibility. 400 ms later it runs PincodeFormFragment.checkInviteCode for
 * the owning fragment.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class DelayedHideClickListener implements View.OnClickListener {
    public final PincodeFormFragment owner;

    public DelayedHideClickListener(PincodeFormFragment parent) {
        owner = parent;
    }

    @Override
    public void onClick(View v) {
        owner.applyInviteButton.setVisibility(View.GONE);
        ViewUtils.setProgressVisibility(owner.inviteProgressBar, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
                PincodeFormFragment.checkInviteCode(owner);
            }
        }, 400);
    }
}
