/*
 * Applies the reply of a transaction search to DthTransactionFragment. The filtered list is
 * emptied first, and a successful reply with items fills it and shows the list. An empty result, a
 * failure reply with a message, a null or empty body, a thrown exception, or a request error with
 * a message each show the error layout with its own icon and text. Layouts are switched only while
 * the shimmer is running; otherwise they stay as they were. The pull-to-refresh spinner is stopped
 * whenever it is running, except when a failure reply or request error carries no message.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class SearchResponseCallback implements ResponseCallback {

    public final DthTransactionFragment fragment;

    public SearchResponseCallback(DthTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // Clearing and notifying before parsing removes the old rows even when the reply turns out
        // empty or invalid.
        fragment.filteredTransactions.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // A null or empty body is treated as no results and gets the no-data icon with a
            // search-specific message.
            if ((response != null) && (!response.equalsIgnoreCase(""))) {
                Log.e("onSuccessResponse: ", response);
                boolean isSuccess = ResponseParser.isSuccess(response);
                if (isSuccess) {
                    // transactions is replaced by the parsed list, and its items are copied into
                    // filteredTransactions, the list the adapter shows.
                    fragment.transactions = ResponseParser.parseItems(response);
                    if (fragment.transactions.size() > 0) {
                        fragment.filteredTransactions.addAll(fragment.transactions);
                        fragment.adapter.notifyDataSetChanged();
                        // If the shimmer has already stopped, the current layouts are left
                        // untouched and only the refresh spinner is handled.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", DthTransactionFragment.context.getResources().getString(R.string.no_data));
                        }
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    String message = ResponseParser.parseError(response);
                    // A failed reply with no error message changes nothing beyond the cleared
                    // list, so the shimmer and the refresh spinner keep running.
                    if (message != null) {
                        Log.e(DthTransactionFragment.TAG, "onSuccess: " + message);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
                        }
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            } else {
                Log.e(DthTransactionFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_no_data), DthTransactionFragment.context.getResources().getString(R.string.no_data), "We can't find anything matching your search.");
                }
                if (fragment.swipeRefreshLayout.isRefreshing()) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception exception) {
            // Any exception thrown above, including one from parsing, ends here and shows the
            // something_wrong string.
            exception.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", DthTransactionFragment.context.getResources().getString(R.string.something_wrong));
            }
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onError(String message) {
        ViewUtils.logErrorConcat("onErrorResponse: ", message, DthTransactionFragment.TAG);
        // A null message likewise leaves the shimmer and the spinner as they are; only the log
        // line is written.
        if (message != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
            }
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
