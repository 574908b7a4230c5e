/*
 * Turns the reply to a transaction search into one of three screens for
 * TransactionHistoryFragment: the populated list, a no data state, or an error state. onSuccess
 * empties filteredItems first. For a successful reply, it then replaces the fragment's items with
 * the parsed list and copies them into filteredItems before notifying the adapter. Each branch
 * stops the shimmer placeholder and the swipe refresh spinner. The swap between shimmer, list and
 * error views happens only while the shimmer is running.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class SearchResponseHandler implements ResponseCallback {

    public final TransactionHistoryFragment searchFragment;

    public SearchResponseHandler(TransactionHistoryFragment fragment) {
        this.searchFragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // Clearing before parsing means any reply that fails, is empty or throws leaves the
        // visible list empty rather than showing stale rows.
        searchFragment.filteredItems.clear();
        searchFragment.adapter.notifyDataSetChanged();
        try {
            // A null or empty body is treated like no results and gets the no data state, not the
            // warning.
            if (response != null && !response.equalsIgnoreCase("")){
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    // items is replaced with a new parsed list, while filteredItems stays the same
                    // list object and is refilled from it.
                    searchFragment.items = ResponseParser.parseItems(response);
                    if (searchFragment.items.size() > 0) {
                        searchFragment.filteredItems.addAll(searchFragment.items);
                        searchFragment.adapter.notifyDataSetChanged();
                        // The view swap sits inside this check. On a pull-to-refresh where the
                        // shimmer was never started, the list and error views keep their current
                        // visibility and only the spinner is stopped below. For example, a refresh
                        // that returns rows into an already visible list still shows them, because
                        // the recycler stays visible.
                        if (searchFragment.shimmerLayout.isShimmerStarted()) {
                            searchFragment.shimmerLayout.stopShimmer();
                            searchFragment.shimmerLayout.setVisibility(View.GONE);
                            searchFragment.errorLayout.setVisibility(View.GONE);
                            searchFragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (searchFragment.swipeRefresh.isRefreshing()) {
                            searchFragment.swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // Zero parsed items counts as a success with nothing to show, so the no
                        // data drawable and text are used rather than the warning.
                        if (searchFragment.shimmerLayout.isShimmerStarted()) {
                            searchFragment.shimmerLayout.stopShimmer();
                            searchFragment.shimmerLayout.setVisibility(View.GONE);
                            searchFragment.recyclerView.setVisibility(View.GONE);
                            searchFragment.errorLayout.setVisibility(View.VISIBLE);
                            searchFragment.showErrorState(TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", TransactionHistoryFragment.context.getResources().getString(R.string.no_data));
                        }
                        if (searchFragment.swipeRefresh.isRefreshing()) {
                            searchFragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    String errorDesc = ResponseParser.getErrorMessage(response);
                    // getErrorMessage gives "" (never null) when the reply has no message.
                    if (errorDesc != null) {
                        // The server's message becomes the body text of the error state, under the
                        // "Error Occurred" title.
                        Log.e(TransactionHistoryFragment.TAG, "onSuccess: " + errorDesc);
                        if (searchFragment.shimmerLayout.isShimmerStarted()) {
                            searchFragment.shimmerLayout.stopShimmer();
                            searchFragment.shimmerLayout.setVisibility(View.GONE);
                            searchFragment.recyclerView.setVisibility(View.GONE);
                            searchFragment.errorLayout.setVisibility(View.VISIBLE);
                            searchFragment.showErrorState(TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", errorDesc);
                        }
                        if (searchFragment.swipeRefresh.isRefreshing()) {
                            searchFragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            } else {
                // The log text says null, but this branch also covers an empty body.
                Log.e(TransactionHistoryFragment.TAG, "onSuccess: null response");
                if (searchFragment.shimmerLayout.isShimmerStarted()) {
                    searchFragment.shimmerLayout.stopShimmer();
                    searchFragment.shimmerLayout.setVisibility(View.GONE);
                    searchFragment.recyclerView.setVisibility(View.GONE);
                    searchFragment.errorLayout.setVisibility(View.VISIBLE);
                    searchFragment.showErrorState(TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_no_data), TransactionHistoryFragment.context.getResources().getString(R.string.no_data), "We can't find anything matching your search.");
                }
                if (searchFragment.swipeRefresh.isRefreshing()) {
                    searchFragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a parse failure, lands here after the list has already been
            // cleared, so the user sees the generic something_wrong message.
            e.printStackTrace();
            if (searchFragment.shimmerLayout.isShimmerStarted()) {
                searchFragment.shimmerLayout.stopShimmer();
                searchFragment.shimmerLayout.setVisibility(View.GONE);
                searchFragment.recyclerView.setVisibility(View.GONE);
                searchFragment.errorLayout.setVisibility(View.VISIBLE);
                searchFragment.showErrorState(TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", TransactionHistoryFragment.context.getResources().getString(R.string.something_wrong));
            }
            if (searchFragment.swipeRefresh.isRefreshing()) {
                searchFragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onError(String response) {
        ViewUtils.logErrorConcat("onErrorResponse: ", response, TransactionHistoryFragment.TAG);
        // A null error body skips every step below, so the shimmer and the refresh spinner are
        // left as they are.
        if (response != null) {
            if (searchFragment.shimmerLayout.isShimmerStarted()) {
                searchFragment.shimmerLayout.stopShimmer();
                searchFragment.shimmerLayout.setVisibility(View.GONE);
                searchFragment.recyclerView.setVisibility(View.GONE);
                searchFragment.errorLayout.setVisibility(View.VISIBLE);
                // The raw error response text is shown as the message.
                searchFragment.showErrorState(TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", response);
            }
            if (searchFragment.swipeRefresh.isRefreshing()) {
                searchFragment.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
