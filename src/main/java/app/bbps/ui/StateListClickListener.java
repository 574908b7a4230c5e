/*
 * On click, shows the districts of the chosen state in an OperatorBottomSheet2 wired to
 * operatorListener, or shows a snackbar if no state is chosen.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.View;

public class StateListClickListener implements View.OnClickListener {

    public final BillPaymentFragment owner;

    public StateListClickListener(BillPaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A state must be chosen first, because its id selects which districts are shown.
        if (owner.selectedState != null) {
            // The old cache is emptied before filterDistrictsByState replaces the field, and the
            // sheet receives the new list under "DataList".
            owner.districtCache.clear();
            owner.districtCache = BillPaymentFragment.filterDistrictsByState(owner,
                    owner.selectedState.id);
            OperatorBottomSheet2 sheet = new OperatorBottomSheet2(owner.operatorListener);
            Bundle args = new Bundle();
            args.putParcelableArrayList("DataList",owner.districtCache);
            sheet.setArguments(args);
            sheet.show(owner.getChildFragmentManager(), owner.tag);
        } else
            owner.showSnackbar("Please select state");
    }
}
