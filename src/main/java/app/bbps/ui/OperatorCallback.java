package app.bbps.ui;

import app.contract.ReceiptFilter;
import e.a.d.c.data.SelectedBiller;

/**
 * Stores the chosen district and mirrors its name into the fragment's district input.
 */
public class OperatorCallback implements ReceiptFilter {

    public final BillPaymentFragment screen;

    public OperatorCallback(BillPaymentFragment  billPaymentFragment) {
        this.screen = billPaymentFragment;
    }

    @Override
    public void onOperatorSelected(SelectedBiller name) {
        screen.selectedDistrict = name;
        // Assumes the fragment's districtInput has already been bound.
        screen.districtInput.setText(screen.selectedDistrict.name);
    }
}
