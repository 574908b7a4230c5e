/*
 * Receives the state picked in the state sheet, stores it and shows its name in the fragment, then
 * requests billers for it and clears the choices that depended on the old state.
 */
package app.bbps.ui;

import android.util.Log;

import app.contract.ReceiptHandler;
import e.a.d.c.data.Operator;

public class StateSelectedCallback implements ReceiptHandler {
    public final BillPaymentFragment owner;

    public StateSelectedCallback(BillPaymentFragment billPaymentFragment1) {
        this.owner = billPaymentFragment1;
    }

    @Override
    public void onStateSelected(Operator operator) {
        Log.e(owner.tag, "State callbackRespond: ");
        owner.selectedState = operator;
        owner.stateInput.setText(operator.name);

        // fetchBillers reads selectedState, so the state has to be stored first.
        owner.fetchBillers();
        owner.resetSelection();
    }
}
