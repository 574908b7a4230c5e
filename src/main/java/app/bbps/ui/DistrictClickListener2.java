/*
 * Click handler that opens the distributor picker for the chosen district. Without a
 * selectedDistrict it only shows a prompt.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.View;

public class DistrictClickListener2 implements View.OnClickListener {
    public final BillPaymentFragment fragment;

    public DistrictClickListener2(BillPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.selectedDistrict != null) {
            // The old list is cleared, then replaced by a fresh list filtered by the district id.
            // The result is handed to the sheet under "DataList", and picks go to
            // distributorListener.
            fragment.distributorCache.clear();
            fragment.distributorCache = BillPaymentFragment.filterDistributorsByState(fragment, fragment.selectedDistrict.id);
            DistrictBottomSheet sheet = new DistrictBottomSheet(fragment.distributorListener);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("DataList", fragment.distributorCache);
            sheet.setArguments(bundle);
            sheet.show(fragment.getChildFragmentManager(), fragment.tag);
            return;
        }
        fragment.showSnackbar("Please select district");
    }
}
