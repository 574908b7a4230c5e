/*
 * Runs the transaction search for BbpsTransactionFragment when it is posted after the search key.
 * It builds a URL from the search text, sends it with the user token, and SearchResponseListener
 * handles the reply. When there is no network, or building the request throws, it switches the
 * fragment to its error panel and stops the refresh spinner, in the same way as the fragment's
 * loadTransactions.
 */
package app.bbps.ui;

import android.util.Log;
import android.view.View;

import app.resources.Drawable2;
import app.bbps.Strings;
import app.bbps.config.ApiUrls;
import app.util.ApiClient;
import app.util.PreferenceStore;
import app.connectivity.NetworkUtils;

import java.util.HashMap;

public class FetchSearchRunnable implements Runnable {

    /**
     * The fragment's views, search field and lists are read directly; the context comes from the
     * fragment's static appContext.
     */
    public final BbpsTransactionFragment fragment;

    /**
     * @param fragment BBPS Transaction Fragment
     */
    public FetchSearchRunnable(BbpsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            new PreferenceStore(BbpsTransactionFragment.appContext);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + PreferenceStore.getUserToken());
            HashMap<String, String> paramsMap = new HashMap<>();
            // The trimmed query becomes a path segment followed by "/Bill%20Payment". For example,
            // "ABC12" gives transactionListUrl + "ABC12/Bill%20Payment". The query is URL-encoded,
            // so "AB 12" is sent as "AB%2012".
            String mURL = ApiUrls.transactionListUrl + android.net.Uri.encode(fragment.searchView.getText().toString().trim()) + "/Bill%20Payment";
            Log.e(BbpsTransactionFragment.TAG, "mURL: " + mURL);

            if (NetworkUtils.isNetworkAvailable(BbpsTransactionFragment.appContext)) {
                // Unlike loadTransactions, this passes null rather than an empty string as the
                // body argument.
                ApiClient.sendRequest(BbpsTransactionFragment.appContext, mURL, 0, null, paramsMap, headerMap, new SearchResponseListener(fragment));

            } else {
                // As in the fragment, the panels change only while the shimmer runs; the spinner
                // is stopped either way.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_no_internet),
                            BbpsTransactionFragment.appContext.getResources().getString(Strings.no_internet),
                            "Please check your internet settings.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh .setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // This covers failures in reading the token, building the URL or sending the request,
            // and shows the warning icon with the generic message.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_warning),
                        "Error Occurred", BbpsTransactionFragment.appContext.getResources().getString(Strings.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh .setRefreshing(false);
            }
        }
    }
}
