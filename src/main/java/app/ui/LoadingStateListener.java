/*
 * Switches the withdraw form on each state change. Rank position 1 shows the amount field and sets
 * isCashWithdrawal, and any other position hides the field and clears the flag.
 */
package app.ui;

import android.view.View;

import app.data.model.Rank;
import app.event.EventListener;

public class LoadingStateListener implements EventListener {
    public final MposWithdrawFragment fragment;

    public LoadingStateListener(MposWithdrawFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(Rank rank) {
        if (rank.position == 1) {
            fragment.amountLayout.setVisibility(View.VISIBLE);
            fragment.isCashWithdrawal = true;
        } else {
            fragment.amountLayout.setVisibility(View.GONE);
            fragment.isCashWithdrawal = false;
        }
    }
}
