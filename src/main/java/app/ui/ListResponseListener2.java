/*
 * Loads the transaction history list into TransactionHistoryFragment. Each success callback starts
 * by emptying both the full list and the filtered list. It then either refills them from the
 * parsed items or switches the screen to an error state with a drawable, title and message. The
 * shimmer and the swipe-to-refresh indicator are stopped on the empty-body, parsed-list,
 * error-message and exception paths.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ListResponseListener2 implements ResponseCallback {
    public final TransactionHistoryFragment owner;

    public ListResponseListener2(TransactionHistoryFragment transactionHistoryFragment) {
        owner = transactionHistoryFragment;
    }

    @Override
    public void onSuccess(String s) {
        // Clearing before parsing means a failed or empty response leaves no rows from the
        // previous load on screen.
        owner.items.clear();
        owner.filteredItems.clear();
        owner.adapter.notifyDataSetChanged();
        try {
            // An empty body counts as no data rather than as an error, and the method returns
            // early after showing the no-data state.
            if (s == null || s.equalsIgnoreCase("")) {
                Log.e(TransactionHistoryFragment.TAG, "onSuccess: null response");
                // The error view replaces the list only while the shimmer is still running; if the
                // shimmer has already been stopped, the views stay as they are and only the
                // refresh indicator is ended.
                if (owner.shimmerLayout.isShimmerStarted()) {
                    owner.shimmerLayout.stopShimmer();
                    owner.shimmerLayout.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.errorLayout.setVisibility(View.VISIBLE);
                    owner.showErrorState(
                            TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_no_data),
                            "No data found",
                            "Ohh... No Data Found."
                    );
                }
                if (owner.swipeRefresh.isRefreshing()) {
                    owner.swipeRefresh.setRefreshing(false);
                }
                return;
            }
            Log.e("onSuccessResponse: ", s);
            if (ResponseParser.isSuccess(s)) {
                // owner.items is replaced by the parsed list rather than filled in place, while
                // filteredItems keeps its identity and receives the rows below, so anything
                // holding that list sees them after the notify.
                owner.items = ResponseParser.parseItems(s);
                // A successful response with zero rows goes to the no-data state, using the string
                // resource for the message instead of the fixed text used in the empty-body case.
                if (owner.items.size() > 0) {
                    owner.filteredItems.addAll(owner.items);
                    owner.adapter.notifyDataSetChanged();
                    if (owner.shimmerLayout.isShimmerStarted()) {
                        owner.shimmerLayout.stopShimmer();
                        owner.shimmerLayout.setVisibility(View.GONE);
                        owner.errorLayout.setVisibility(View.GONE);
                        owner.recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (owner.swipeRefresh.isRefreshing()) {
                        owner.swipeRefresh.setRefreshing(false);
                    }
                } else {
                    if (owner.shimmerLayout.isShimmerStarted()) {
                        owner.shimmerLayout.stopShimmer();
                        owner.shimmerLayout.setVisibility(View.GONE);
                        owner.recyclerView.setVisibility(View.GONE);
                        owner.errorLayout.setVisibility(View.VISIBLE);
                        owner.showErrorState(
                                TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_no_data),
                                "No Data Found",
                                TransactionHistoryFragment.context.getResources().getString(R.string.no_data)
                        );
                    }
                    if (owner.swipeRefresh.isRefreshing()) {
                        owner.swipeRefresh.setRefreshing(false);
                    }
                }
            } else {
                // An unsuccessful response whose error message is null leaves the shimmer and the
                // refresh indicator as they are.
                String message = ResponseParser.getErrorMessage(s);
                if (message != null) {
                    Log.e(TransactionHistoryFragment.TAG, "onSuccess: " + message);
                    if (owner.shimmerLayout.isShimmerStarted()) {
                        owner.shimmerLayout.stopShimmer();
                        owner.shimmerLayout.setVisibility(View.GONE);
                        owner.recyclerView.setVisibility(View.GONE);
                        owner.errorLayout.setVisibility(View.VISIBLE);
                        owner.showErrorState(
                                TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning),
                                "Error Occurred",
                                message
                        );
                    }
                    if (owner.swipeRefresh.isRefreshing()) {
                        owner.swipeRefresh.setRefreshing(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or updating views ends in the generic warning state.
            e.printStackTrace();
            if (owner.shimmerLayout.isShimmerStarted()) {
                owner.shimmerLayout.stopShimmer();
                owner.shimmerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.errorLayout.setVisibility(View.VISIBLE);
                owner.showErrorState(
                        TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        owner.getResources().getString(R.string.something_wrong)
                );
            }
            if (owner.swipeRefresh.isRefreshing()) {
                owner.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onError(String s) {
        Log.e(TransactionHistoryFragment.TAG, "onErrorResponse: " + s);
        // A null error string skips both the error state and the refresh reset.
        if (s != null) {
            if (owner.shimmerLayout.isShimmerStarted()) {
                owner.shimmerLayout.stopShimmer();
                owner.shimmerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.errorLayout.setVisibility(View.VISIBLE);
                owner.showErrorState(
                        TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        s
                );
            }
            if (owner.swipeRefresh.isRefreshing()) {
                owner.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
