/*
 * Handles the reply to the agent transaction-history request on TransactionHistoryFragment,
 * rebuilding its lists and choosing which view to show. Each outcome (empty body, success with
 * rows, success with no rows, server failure, exception) stops the shimmer placeholder, shows
 * either the recycler or the error layout, and then clears the swipe-refresh spinner. The handler
 * keeps no state of its own and works directly on the fragment's public fields transactionList,
 * filteredList, adapter and layout views.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.dmt.network.StatusListener;
import app.dmt.network.ResponseParser;

public class BankListResponseHandler implements StatusListener {
    /**
     * The fragment whose lists and views every callback updates; set once at construction.
     */
    public final TransactionHistoryFragment fragment;

    public BankListResponseHandler(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        TransactionHistoryFragment fragment = this.fragment;
        // Both lists and the adapter are emptied before the body is inspected, so every branch
        // below, including the error ones, ends with no stale rows on screen.
        fragment.transactionList.clear();
        fragment.filteredList.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // Null and the empty string are treated alike, ending with a no-data message and an
            // early return so the parser is never handed an empty body.
            if (response == null || response.equalsIgnoreCase("")) {
                Log.e(TransactionHistoryFragment.TAG, "onSuccess: null response");
                // The layout swap happens only while the shimmer placeholder is still running; if
                // it was already stopped, only the refresh spinner is cleared below.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                return;
            }
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // The list reference is replaced rather than the cleared list being refilled,
                // while filteredList, the list refreshed through the adapter here, is filled by
                // copying the rows in.
                fragment.transactionList = ResponseParser.getTransactionList(response);
                // A parsed list with zero rows goes to the else branch, which shows the no-data
                // error instead of an empty recycler.
                if (fragment.transactionList.size() > 0) {
                    fragment.filteredList.addAll(fragment.transactionList);
                    fragment.adapter.notifyDataSetChanged();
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
                // A reply the parser does not mark as success is shown with the server's own
                // message and a warning icon.
                String failureMessage = ResponseParser.getErrorMessage(response);
                // When no message can be extracted, no view or spinner is changed.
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
        } catch (Exception e) {
            // Any exception while parsing or updating views ends in the generic something-wrong
            // message.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", fragment.getResources().getString(StringResources.something_wrong));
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
        // A null error is only logged; the views are not changed.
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
