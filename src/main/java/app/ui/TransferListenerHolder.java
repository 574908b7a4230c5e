/*
 * Implements ItemListener and adds no methods of its own. It only keeps the offline request
 * fragment it was created with.
 */
package app.ui;

import app.listener.ItemListener;

public class TransferListenerHolder implements ItemListener {
    public final OfflineRequestFragment fragment;

    public TransferListenerHolder(OfflineRequestFragment o) {
        fragment = o;
    }
}
