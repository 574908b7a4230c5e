/*
 * Callback for receiving a chosen Biller2.
 */
package app.contract;

import e.a.d.c.data.Biller2;

public interface ReceiptSink {
    void onStateSelected(Biller2 distributor);
}
