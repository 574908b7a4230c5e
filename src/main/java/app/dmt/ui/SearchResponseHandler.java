/*
 * Handles the reply to a transaction-history search on TransactionHistoryFragment and decides what
 * the screen shows. A non-empty success reply replaces transactionList with the parsed rows and
 * copies them into filteredList. Zero rows, a server failure, an empty body, an exception or a
 * transport error instead swap the shimmer for the error layout with a matching icon and message.
 * Each path ends by stopping the swipe-refresh spinner. DmtFetchTask hands this listener to
 * ApiClient, and all the state it touches lives on the fragment.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.dmt.network.StatusListener;
import app.dmt.network.ResponseParser;

public class SearchResponseHandler implements StatusListener {
    /**
     * The fragment that supplies the lists, adapter and views; fixed at construction.
     */
    public final TransactionHistoryFragment fragment;

    public SearchResponseHandler(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        TransactionHistoryFragment fragment = this.fragment;
        // Only filteredList is cleared here; transactionList keeps its old rows until a successful
        // parse replaces it, so an empty or failed reply leaves it as it was.
        fragment.filteredList.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // Null and empty bodies both skip parsing and go to the search-specific no-data
            // message in the final else.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    // The parsed list becomes the fragment's new transactionList object, and its
                    // rows are then copied into filteredList, which the adapter is notified about.
                    fragment.transactionList = ResponseParser.getTransactionList(response);
                    if (fragment.transactionList.size() > 0) {
                        fragment.filteredList.addAll(fragment.transactionList);
                        fragment.adapter.notifyDataSetChanged();
                        // Views switch only while the shimmer is running; on a pull-to-refresh
                        // after the first load, only the spinner is reset.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // Zero parsed rows: the recycler is hidden and the no-data icon and string
                        // resource are shown.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_no_data), "No Data Found", TransactionHistoryFragment.appContext.getResources().getString(StringResources.no_data));
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    String failureMessage = ResponseParser.getErrorMessage(response);
                    // With no extractable message, the screen and spinner are left unchanged.
                    if (failureMessage != null) {
                        Log.e(TransactionHistoryFragment.TAG, "onSuccess: " + failureMessage);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", failureMessage);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            } else {
                Log.e(TransactionHistoryFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    // Here the title is the no-data resource string and the body is a fixed search
                    // hint, the reverse of the zero-rows branch above.
                    fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_no_data), TransactionHistoryFragment.appContext.getResources().getString(StringResources.no_data), "We can't find anything matching your search.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or touching views falls back to the warning icon and the
            // generic something-wrong string.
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

    @Override
    public void onError(String error) {
        TransactionHistoryFragment fragment = this.fragment;
        ViewUtils.logErrorConcat("onErrorResponse: ", error, TransactionHistoryFragment.TAG);
        // A null error is logged but leaves the views and spinner untouched.
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", error);
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
