/*
 * Refresh hook that reloads the owning fragment's combo product list each time a refresh is
 * signalled.
 */
package app.ui;

import app.listener.RefreshListener;

public class ActionListener implements RefreshListener {

    public final ComboProductFragment owner;

    public ActionListener(ComboProductFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.loadComboProducts();
    }
}
