package app.ui;

import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

/**
 * It handles the response for fetching a list of items in the TransactionHistoryFragment3.
 *
 * The onSuccess() method handles different scenarios:
 *
 * 1. If the response is successful and contains items, the items are added to the adapter,
 *    the shimmer effect is stopped, the RecyclerView is shown and the errorLayout is hidden.
 *
 * 2. If the response is successful but there are no items, it shows a "No Data Found" error
 *    in the errorLayout and hides the RecyclerView.
 *
 * 3. If the response is not successful and contains an error message, it displays that
 *    message in the errorLayout and hides the RecyclerView.
 *
 * 4. If the response is null or empty, it shows a "No data found" error in the errorLayout.
 *
 * 5. If an exception occurs during the processing of the response, it displays an error
 *    message in the errorLayout.
 *
 * The error views are only updated while the shimmer is running. In every case a running
 * swipe refresh is stopped.
 *
 * The onError() method displays the error message in the errorLayout when it is not null.
 */
public class ListResponseCallback implements ResponseCallback {
    public final TransactionHistoryFragment3 fragment;

    public ListResponseCallback(TransactionHistoryFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // Both lists are cleared before parsing, so any failure path below leaves the list empty
        // rather than showing stale items.
        fragment.items.clear();
        fragment.filteredItems.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // An empty string is treated the same as null, which matches the "No data found" case.
            if (response == null || response.equalsIgnoreCase("")) {
                Log.e(TransactionHistoryFragment3.TAG, "onSuccess: null response");
                // Error views only change while the shimmer is running, so after the first load a
                // later empty reply leaves the old views in place.
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
                // The field d is read as the refreshing flag; the spinner is turned off only when
                // a refresh is actually running.
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            } else {
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {
                    // The items field is replaced by the parsed list, so the earlier clear only
                    // affects the old list object.
                    fragment.items = ResponseParser.parseItems(response);
                    if (fragment.items.size() > 0) {
                        // filteredItems is kept as a copy of items, and it is the list the adapter
                        // is notified about.
                        fragment.filteredItems.addAll(fragment.items);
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
                            fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", TransactionHistoryFragment3.context.getResources().getString(R.string.no_data));
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    // getErrorMessage gives "" (never null) when the reply has no message.
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        Log.e(TransactionHistoryFragment3.TAG, "onSuccess: " + message);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures reach this block after the lists were cleared, so the generic error
            // replaces any shown data.
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.getResources().getString(R.string.something_wrong));
            }
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onError(String response) {
        ViewUtils.logErrorConcat("onErrorResponse: ", response, TransactionHistoryFragment3.TAG);
        // A null error is only logged; the shimmer and swipe refresh are left running.
        if (response != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", response);
            }
            SwipeRefreshLayout swipeRefresh = fragment.swipeRefresh;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }
}
