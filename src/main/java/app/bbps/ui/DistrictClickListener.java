/*
 * Opens the district sheet from the owning BillPaymentFragment. With a district selected, it
 * rebuilds the owner's distributor cache by filtering on that district's id and passes the list to
 * the sheet as its "DataList" argument. With none, it shows a snackbar instead.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.View;

public class DistrictClickListener implements View.OnClickListener {
    public final BillPaymentFragment owner;
    public DistrictClickListener(BillPaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.selectedDistrict != null) {
            owner.distributorCache.clear();
            // The old cache is emptied before the field takes the filtered result.
            owner.distributorCache = BillPaymentFragment.filterDistributorsByState(owner, owner.selectedDistrict.id);

            DistrictBottomSheet districtBottomSheet = new DistrictBottomSheet(owner.distributorListener);
            Bundle args = new Bundle();
            args.putParcelableArrayList("DataList", owner.distributorCache);
            districtBottomSheet.setArguments(args);
            // shows the sheet with the child fragment manager and tag
            districtBottomSheet.show(owner.getChildFragmentManager(), owner.tag);
        } else {
            owner.showSnackbar("Please select district");
        }
    }
}
