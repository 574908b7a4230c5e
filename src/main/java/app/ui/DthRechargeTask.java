/*
 * Runs the DTH transaction search for DthTransactionFragment. It builds the search URL from the
 * search box and, when the network is available, sends it with SearchResponseCallback. Offline or
 * on an exception, it swaps the loading shimmer for the error panel with a no-internet or warning
 * message. In both of those cases it also stops the pull-to-refresh spinner.
 */
package app.ui;

import android.util.Log;
import android.view.View;


import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import in.evletix.R;

import java.util.HashMap;

public class DthRechargeTask implements Runnable {
    public final DthTransactionFragment fragment;

    public DthRechargeTask(DthTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DthTransactionFragment dthTransactionFragment = fragment;
        if (dthTransactionFragment == null) {
            // throw null raises a NullPointerException. It sits before the try, so the catch below
            // does not handle it.
            throw null;
        }

        try {
            new SessionPreferences(dthTransactionFragment.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            // The trimmed search text is appended as is, followed by the fixed type segment with
            // its space already encoded as %20. For example, the text "123" gives the base URL
            // plus "123/DTH%20Recharge".
            String url = ApiUrls.transactionSearchAllUrl + dthTransactionFragment.searchView.getText().toString().trim() + "/DTH%20Recharge";
            Log.e(dthTransactionFragment.TAG, "mURL: " + url);

            // Only this branch sends a request. The error panel below appears only while the
            // shimmer is still running, so an offline search made after loading ended leaves the
            // list showing.
            if (app.connectivity.NetworkUtils.isNetworkAvailable(dthTransactionFragment.context)) {
                ApiClient.request(dthTransactionFragment.context, url, 0, null, params, headers,
                        new SearchResponseCallback(dthTransactionFragment));
            } else {
                if (dthTransactionFragment.shimmerLayout.isShimmerStarted()) {
                    dthTransactionFragment.shimmerLayout.stopShimmer();
                    dthTransactionFragment.shimmerLayout.setVisibility(View.GONE);
                    dthTransactionFragment.recyclerView.setVisibility(View.GONE);
                    dthTransactionFragment.errorLayout.setVisibility(View.VISIBLE);
                    dthTransactionFragment.showError(
                            dthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_no_internet),
                            dthTransactionFragment.context.getResources().getString(R.string.no_internet),
                            "Please check your internet settings."
                    );
                }

                // The spinner is stopped whatever the shimmer state, so a pull-to-refresh made
                // offline does not keep spinning.
                if (dthTransactionFragment.swipeRefreshLayout.isRefreshing()) {
                    dthTransactionFragment.swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Same panel swap as the offline case, but with the warning icon and generic error
            // texts.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        fragment.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        fragment.context.getResources().getString(R.string.something_wrong)
                );
            }

            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
