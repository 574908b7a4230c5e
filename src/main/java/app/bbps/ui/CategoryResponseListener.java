/*
 * Handles the reply to the biller-category request for BillServiceFragment. A non-null reply first
 * ends the loading shimmer and reveals the category list. A reply that ResponseParser accepts as a
 * success then replaces the fragment's items and decorates each one before the adapter is
 * refreshed. onError only hides the shimmer and the list, so the screen is left empty instead of
 * showing a partial list.
 */
package app.bbps.ui;

import android.util.Log;
import android.view.View;

import app.resources.Drawable2;
import e.a.d.c.data.Transaction;
import app.util.ResultCallback;
import app.util.ResponseParser;

public class CategoryResponseListener implements ResultCallback {
    public final BillServiceFragment fragment;

    public CategoryResponseListener(BillServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        // A null result does nothing, so a running shimmer stays on screen.
        if (result != null) {
            try {
                Log.e("onSuccessResponse: ", result);
                // The panels are swapped only while the shimmer is still running, so a later reply
                // leaves the visibility alone.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.categoriesView.setVisibility(View.VISIBLE);
                }

                // A reply that is not a success leaves the old items and the adapter untouched.
                // The shimmer has still been stopped above.
                if (ResponseParser.isSuccess(result)) {
                    fragment.items.clear();
                    fragment.items.addAll(ResponseParser.parseCategories(result.trim()));
                    Log.e(fragment.TAG, "BillerCategories : " + fragment.items.size());

                    // Each category gets one of six foreground/background colour pairs in turn
                    int i = 0;
                    while (i < fragment.items.size()) {
                        ((Transaction) fragment.items.get(i)).count = Drawable2.ic_light_bulb;
                        if (i % 6 == 0) {
                            ((Transaction) fragment.items.get(i)).date = "#FDA058";
                            ((Transaction) fragment.items.get(i)).status = "#FFF1DD";
                        } else if (i % 6 == 1) {
                            ((Transaction) fragment.items.get(i)).date = "#B958FA";
                            ((Transaction) fragment.items.get(i)).status = "#F1DBFF";
                        } else if (i % 6 == 2) {
                            ((Transaction) fragment.items.get(i)).date = "#628EF6";
                            ((Transaction) fragment.items.get(i)).status = "#B7D0FF";
                        } else if (i % 6 == 3) {
                            ((Transaction) fragment.items.get(i)).date = "#4CC2AF";
                            ((Transaction) fragment.items.get(i)).status = "#B5F2E8";
                        } else if (i % 6 == 4) {
                            ((Transaction) fragment.items.get(i)).date = "#FC5859";
                            ((Transaction) fragment.items.get(i)).status = "#FFE6E5";
                        } else if (i % 6 == 5) {
                            ((Transaction) fragment.items.get(i)).date = "#9398A1";
                            ((Transaction) fragment.items.get(i)).status = "#DADEE3";
                        }
                        i++;
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any parse or cast failure is only printed. Items may then be cleared or partly
                // decorated without the adapter being notified.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
        // If the shimmer was already stopped, an error changes nothing on screen.
        if (fragment.shimmerLayout.isShimmerStarted()) {
            fragment.shimmerLayout.stopShimmer();
            fragment.shimmerLayout.setVisibility(View.GONE);
            fragment.categoriesView.setVisibility(View.GONE);
        }
    }
}
