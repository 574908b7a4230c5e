/*
 * Receives the Biller2 picked in a sheet, keeps it as the owner's selectedDistributor and shows
 * its code in distributorInput.
 */
package app.bbps.ui;

import e.a.d.c.data.Biller2;
import app.contract.ReceiptSink;

public class StateSelectListener implements ReceiptSink {

    public final BillPaymentFragment owner;

    public StateSelectListener(BillPaymentFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onStateSelected(Biller2 selected) {
        owner.selectedDistributor = selected;
        owner.distributorInput.setText(selected.code);
    }
}
