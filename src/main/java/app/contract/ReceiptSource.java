/*
 * Callback for receiving a chosen Biller.
 */
package app.contract;

import e.a.d.c.data.Biller;

public interface ReceiptSource {
    void onBillerSelected(Biller biller);
}
