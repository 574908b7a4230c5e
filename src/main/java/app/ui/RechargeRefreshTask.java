/*
 * Runnable that reloads the mobile recharge transaction search for TransactionHistoryFragment. It
 * builds the search URL from the search box text and, when a network is available, sends it with a
 * bearer token for SearchResponseHandler to handle. Without a network, or if building the request
 * throws, it shows an error state and ends the loading indicators itself.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.connectivity.NetworkUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;

import in.evletix.R;

import java.util.HashMap;

public class RechargeRefreshTask implements Runnable {
    public final TransactionHistoryFragment owner;

    public RechargeRefreshTask(TransactionHistoryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        try {
            new SessionPreferences(TransactionHistoryFragment.context);
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> postParams = new HashMap<>();
            // The trimmed search text goes into the path before the fixed "/Mobile%20Recharge"
            // suffix; for example, "98765" gives transactionSearchUrl + "98765/Mobile%20Recharge",
            // and an empty box gives transactionSearchUrl + "/Mobile%20Recharge".
            String mURL = ApiUrls.transactionSearchUrl + owner.searchView.getText().toString().trim() + "/Mobile%20Recharge";
            Log.e(TransactionHistoryFragment.TAG, "mURL: " + mURL);
            // only request when a network connection is available
            if (NetworkUtils.isNetworkAvailable(TransactionHistoryFragment.context)) {
                ApiClient.request(TransactionHistoryFragment.context, mURL, 1, null, postParams, headerParams,
                        new SearchResponseHandler(owner));
            } else {
                // The no-internet view replaces the list only while the shimmer is still running;
                // the refresh indicator is ended in either case.
                if (owner.shimmerLayout.isShimmerStarted()) {
                    owner.shimmerLayout.stopShimmer();
                    owner.shimmerLayout.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.errorLayout.setVisibility(View.VISIBLE);
                    owner.showErrorState(
                            TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_no_internet),
                            TransactionHistoryFragment.context.getResources().getString(R.string.no_internet),
                            "Please check your internet settings."
                    );
                }
                if (owner.swipeRefresh.isRefreshing()) {
                    owner.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Exceptions while reading the token or the search box, or while sending the request,
            // end in the generic warning state instead of leaving the loaders running.
            e.printStackTrace();
            if (owner.shimmerLayout.isShimmerStarted()) {
                owner.shimmerLayout.stopShimmer();
                owner.shimmerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.errorLayout.setVisibility(View.VISIBLE);
                owner.showErrorState(
                        TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        TransactionHistoryFragment.context.getResources().getString(R.string.something_wrong)
                );
            }
            if (owner.swipeRefresh.isRefreshing()) {
                owner.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
