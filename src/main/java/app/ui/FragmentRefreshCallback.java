/*
 * Forwards refresh events from the RefreshListener interface to ProductListFragment.loadProducts.
 */
package app.ui;

import app.listener.RefreshListener;

public class FragmentRefreshCallback implements RefreshListener {
    public final ProductListFragment reportsFragment;

    public FragmentRefreshCallback(ProductListFragment reportsFragment) {
        this.reportsFragment = reportsFragment;
    }

    @Override
    public void onRefresh() {
        reportsFragment.loadProducts();
    }
}
