/*
 * Reloads the purchased-products fragment when a refresh is signalled, by logging and then calling
 * its loadProducts.
 */
package app.ui;

import android.util.Log;

import app.listener.RefreshListener;

public class RefreshCallback implements RefreshListener {
    public final AlreadyPurchasedFragment fragment;

    public RefreshCallback(AlreadyPurchasedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Log.e(AlreadyPurchasedFragment.TAG, "callbackRefreshData: AddServiceFragment");
        // Each refresh signal triggers a full loadProducts call, with no check for a load already
        // running.
        fragment.loadProducts();
    }
}
