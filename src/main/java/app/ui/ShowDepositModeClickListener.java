/*
 * On click, opens a new DepositModeBottomSheet built with OfflineRequestFragment's
 * transferModeListener. The sheet is shown through the fragment's child fragment manager under
 * OfflineRequestFragment.TAG.
 */
package app.ui;

import android.view.View;

public class ShowDepositModeClickListener implements View.OnClickListener {
    public final OfflineRequestFragment fragment;
    public ShowDepositModeClickListener(OfflineRequestFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        DepositModeBottomSheet bottomSheetFragment = new DepositModeBottomSheet(fragment.transferModeListener);
        // A new sheet instance is created and shown on each click.
        bottomSheetFragment.show(fragment.getChildFragmentManager(), OfflineRequestFragment.TAG);
    }

}
