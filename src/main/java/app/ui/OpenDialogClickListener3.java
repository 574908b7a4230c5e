/*
 * Each click shows a new CircleBottomSheetFragment through the DTH fragment's child fragment
 * manager, tagged with DthRechargeFragment.TAG.
 */
package app.ui;

import android.view.View;

public class OpenDialogClickListener3 implements View.OnClickListener {
    public final DthRechargeFragment fragment;

    public OpenDialogClickListener3(DthRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CircleBottomSheetFragment fragment1 = new CircleBottomSheetFragment();
        fragment1.show(fragment.getChildFragmentManager(), DthRechargeFragment.TAG);
    }
}
