/*
 * On click, calls show on a new AddBankFragment, passing the list fragment's child fragment
 * manager and that fragment's TAG.
 */
package app.ui;

import android.view.View;

public class OpenDisputeClickListener implements View.OnClickListener {

    public final WalletAccountListFragment mFragment;

    public OpenDisputeClickListener(WalletAccountListFragment mFragment) {
        this.mFragment = mFragment;
    }

    @Override
    public void onClick(View view) {
        AddBankFragment fragment = new AddBankFragment();
        fragment.show(mFragment.getChildFragmentManager(), WalletAccountListFragment.TAG);
    }
}
