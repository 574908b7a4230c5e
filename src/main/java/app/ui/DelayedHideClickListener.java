package app.ui;

import android.view.View;

import common.view.helper.util.ViewUtils;

/**
 * Hides the apply button and shows progress before checking the invite code after 400 ms, which
 * blocks repeat taps.
 */
public class DelayedHideClickListener implements View.OnClickListener {
    public final SignUpContactFragment owner;

    public DelayedHideClickListener(SignUpContactFragment parent) {
        owner = parent;
    }

    @Override
    public void onClick(View v) {
        owner.applyInviteButton.setVisibility(View.GONE);
        ViewUtils.applyVisibility(owner.inviteProgressBar, View.VISIBLE).postDelayed(new Runnable() {
            @Override
            public void run() {
                SignUpContactFragment.checkInviteCode(owner);
            }
        }, 400);
    }
}
