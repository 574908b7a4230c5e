/*
 * Opens a new circle bottom sheet on each click, shown through the host fragment's child fragment
 * manager and tagged with MobileRechargeFragment.TAG.
 */
package app.ui;

import android.view.View;

public class OpenDialogClickListener2 implements View.OnClickListener{
    public final MobileRechargeFragment fragment;

    public OpenDialogClickListener2(MobileRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CircleBottomSheetFragment bottomSheetFragment = new CircleBottomSheetFragment();
        bottomSheetFragment.show(fragment.getChildFragmentManager(), MobileRechargeFragment.TAG);
    }
}
