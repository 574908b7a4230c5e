/*
 * Runnable that reloads the transaction history for the id typed into the fragment's search field.
 * It builds a bearer-token header and a URL from the search text, then sends the request with
 * SearchResponseHandler as the listener when a network is available. Without a network, or on any
 * exception, it swaps the shimmer for the error layout and stops the refresh spinner itself,
 * because no response callback will run.
 */
package app.dmt.ui;

import app.connectivity.NetworkUtils;

import android.util.Log;
import android.view.View;


import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;

public class DmtFetchTask implements Runnable {
    public final TransactionHistoryFragment fragment;

    public DmtFetchTask(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        TransactionHistoryFragment fragment = this.fragment;
        try {
            // The instance is discarded; it is created with the application context just before
            // the static token lookup on the next line.
            new PrefsHelper(TransactionHistoryFragment.appContext);
            HashMap<String, String> headerf = new HashMap<>();
            headerf.put("Authorization", "Bearer " + PrefsHelper.getUserToken());

            HashMap<String, String> myMap = new HashMap<>();
            // The trimmed search text sits between the base URL and the fixed suffix; for the text
            // " 12345 " the URL ends in "12345/DMT".
            String mURL = ApiUrls.agentTransactionUrl+fragment.searchView.getText().toString().trim() +"/DMT";
            Log.e(TransactionHistoryFragment.TAG, "mURL: " + mURL);
            if (NetworkUtils.isNetworkAvailable(TransactionHistoryFragment.appContext)) {
                // The body is null and the parameter map is empty, so all request data travels in
                // the URL and the Authorization header.
                ApiClient.sendRequest(TransactionHistoryFragment.appContext, mURL, 0, null, myMap, headerf, new SearchResponseHandler(fragment));
            } else {
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_no_internet), TransactionHistoryFragment.appContext.getResources().getString(StringResources.no_internet), "Please check your internet settings.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", TransactionHistoryFragment.appContext.getResources().getString(StringResources.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
