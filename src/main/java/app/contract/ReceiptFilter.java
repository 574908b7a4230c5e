/*
 * Callback for receiving a chosen SelectedBiller.
 */
package app.contract;

import e.a.d.c.data.SelectedBiller;

public interface ReceiptFilter {
    void onOperatorSelected(SelectedBiller district);
}
