/*
 * A Runnable that requests the mobile-recharge transaction search for the text in the AEPS
 * fragment's search box. It builds a bearer-token header and a URL from that text. When a network
 * is available, it hands the request to ApiClient with a ListResultCallback, which updates the
 * fragment when the reply arrives. With no network, or if building the request throws, it shows an
 * error panel in place of the shimmer and stops any refresh spinner itself.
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

public class MobileRechargeFetchTask implements Runnable {
    /**
     * The fragment whose search text is read and whose panels are updated on failure. The same
     * fragment is passed on to the ListResultCallback.
     */
    public final AepsTransactionFragment fragment;

    public MobileRechargeFetchTask(AepsTransactionFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        try {
            // A SessionPreferences is built from the app context before the static getUserToken
            // call below. The object itself is not kept.
            new SessionPreferences(AepsTransactionFragment.appContext);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> params = new HashMap<>();
            // The trimmed search text goes straight into the path, followed by a fixed suffix. For
            // example, the text " 12345 " gives transactionSearchUrl + "12345/Mobile%20Recharge".
            String url = ApiUrls.transactionSearchUrl + fragment.searchView.getText().toString().trim()
                    + "/Mobile%20Recharge";
            Log.e(AepsTransactionFragment.TAG, "mURL: " + url);

            if (NetworkUtils.isNetworkAvailable(AepsTransactionFragment.appContext)) {
                // params is sent empty. The search term travels only in the URL and the token only
                // in the header.
                ApiClient.request(AepsTransactionFragment.appContext, url, 1, null, params, headers,
                        new ListResultCallback(fragment));
            } else {
                // With no network, the no-internet panel is shown only while the shimmer is still
                // running. Any refresh spinner is then stopped.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(
                            AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_no_internet),
                            AepsTransactionFragment.appContext.getResources().getString(R.string.no_internet),
                            "Please check your internet settings."
                    );
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception while building or sending the request shows the generic warning panel,
            // with the same shimmer check.
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        AepsTransactionFragment.appContext.getResources().getString(R.string.something_wrong)
                );
            }

            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
