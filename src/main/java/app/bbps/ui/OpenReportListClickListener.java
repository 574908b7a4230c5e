/*
 * On click, rebuilds the owner's filtered biller list from copyBillers and shows it in an
 * OperatorBottomSheet wired to billerListener.
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.View;

public class OpenReportListClickListener implements View.OnClickListener {

    public final BillPaymentFragment owner;

    public OpenReportListClickListener(BillPaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The old list is emptied before the field is replaced, so any other holder of that list
        // sees it empty.
        owner.filteredBillers.clear();

        owner.filteredBillers = owner.copyBillers();

        OperatorBottomSheet sheet = new OperatorBottomSheet(owner.billerListener);
        Bundle args = new Bundle();
        args.putParcelableArrayList("DataList",owner.filteredBillers);
        sheet.setArguments(args);
        sheet.show(owner.getChildFragmentManager(), owner.tag);
    }
}
