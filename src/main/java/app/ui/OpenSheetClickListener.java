/*
 * Each click shows a new OperatorSheet as a child of MobileRechargeFragment, tagged with that
 * fragment's TAG.
 */
package app.ui;

import android.view.View;

public class OpenSheetClickListener implements View.OnClickListener {
    public final MobileRechargeFragment fragment;

    public OpenSheetClickListener(MobileRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new OperatorSheet().show(fragment.getChildFragmentManager(), fragment.TAG);
    }
}
