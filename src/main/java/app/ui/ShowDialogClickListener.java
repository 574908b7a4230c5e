/*
 * On each click, creates a DepositModeBottomSheet with OfflineRequestFragment's
 * transferModeListener and shows it through the fragment's child fragment manager under
 * OfflineRequestFragment.TAG.
 */
package app.ui;

import android.view.View;

public class ShowDialogClickListener implements View.OnClickListener {
    public final OfflineRequestFragment fragment;
    public ShowDialogClickListener(OfflineRequestFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        DepositModeBottomSheet bottomSheetFragment = new DepositModeBottomSheet(fragment.transferModeListener);
        bottomSheetFragment.show(fragment.getChildFragmentManager(), OfflineRequestFragment.TAG);
    }
}
