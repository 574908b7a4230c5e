/*
 * Callback for receiving a chosen Operator.
 */
package app.contract;

import e.a.d.c.data.Operator;

public interface ReceiptHandler {
    void onStateSelected(Operator state);
}
