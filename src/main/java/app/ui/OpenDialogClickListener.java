/*
 * On click, opens a WalletBankAccountSheet. It is wired to the fragment's bankSelectListener and
 * shown through the child fragment manager under OfflineRequestFragment's tag.
 */
package app.ui;

import android.view.View;

public class OpenDialogClickListener implements View.OnClickListener {

    public final OfflineRequestFragment fragment;

    public OpenDialogClickListener(OfflineRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A new sheet is built on each click, so tapping twice quickly can stack two sheets.
        WalletBankAccountSheet sheet = new WalletBankAccountSheet(fragment.bankSelectListener);
        sheet.show(fragment.getChildFragmentManager(), OfflineRequestFragment.TAG);
    }
}
