package app.ui;

import app.listeners.ItemListener;

/**
 * Holds the OfflineRequestFragment for ItemListener callbacks.
 */
public class TransferListenerHolder implements ItemListener {
    public final OfflineRequestFragment fragment;

    public TransferListenerHolder(OfflineRequestFragment o) {
        fragment = o;
    }
}
