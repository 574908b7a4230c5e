/*
 * Opens an OperatorSheet as a child of the DTH recharge fragment when the attached view is tapped,
 * tagged with that fragment's TAG.
 */
package app.ui;

import android.view.View;

public class ChildFragmentOpener implements View.OnClickListener {
    public final DthRechargeFragment fragment;

    public ChildFragmentOpener(DthRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new OperatorSheet().show(
                fragment.getChildFragmentManager(),
                DthRechargeFragment.TAG
        );
    }
}
