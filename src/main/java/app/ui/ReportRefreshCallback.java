/*
 * Applies a transaction-history reply to its owning fragment. Each success reply clears the
 * owner's transactions and filtered lists, then either refills them or shows a no-data or error
 * message through owner.showError. View swaps happen only while the shimmer is running; the
 * swipe-refresh spinner is stopped separately, so when the shimmer is not running only the spinner
 * ends.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ReportRefreshCallback implements ResponseCallback {
    public final TransactionHistoryFragment2 owner;

    public ReportRefreshCallback(TransactionHistoryFragment2 listReportFragment) {
        this.owner = listReportFragment;
    }

    @Override
    public void onError(String str) {
        ViewUtils.logErrorConcat("onErrorResponse: ", str, TransactionHistoryFragment2.TAG);
        // A null error string changes nothing, leaving the shimmer or refresh spinner running.
        if (str != null) {
            if (owner.shimmerLayout.isShimmerStarted()) {
                owner.shimmerLayout.stopShimmer();
                owner.shimmerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.errorLayout.setVisibility(View.VISIBLE);
                // TransactionHistoryFragment2.context is read as a static field for drawables and
                // strings here and below.
                owner.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", str);
            }
            if (owner.swipeRefresh.isRefreshing()) {
                owner.swipeRefresh.setRefreshing(false);
            }
        }
    }


    @Override
    public void onSuccess(String response) {
        // Both lists are emptied and the adapter notified before the reply is read, so old rows
        // disappear even if parsing fails.
        owner.transactions.clear();
        owner.filteredTransactions.clear();
        owner.adapter.notifyDataSetChanged();
        try {
            // A null or empty reply takes the no-data branch at the end.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", response);
                if (ResponseParser.isSuccess(response)) {

                    // Replaces the transactions list object, while filteredTransactions keeps its
                    // identity. The adapter is notified after clearing and again on the filled path.
                    owner.transactions = ResponseParser.parseTransactions(response);
                    // An empty parsed list is treated like no data, and filteredTransactions stays
                    // empty.
                    if (owner.transactions.size() > 0) {
                        // filteredTransactions starts as a full copy of the new list.
                        owner.filteredTransactions.addAll(owner.transactions);
                        owner.adapter.notifyDataSetChanged();

                        // Only a running shimmer is swapped for the list; otherwise the list keeps
                        // its current visibility and just the spinner is stopped next.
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
                        // The no-data layout replaces the shimmer only while it runs; otherwise a
                        // refresh with no rows just stops its spinner over the empty list.
                        if (owner.shimmerLayout.isShimmerStarted()) {
                            owner.shimmerLayout.stopShimmer();
                            owner.shimmerLayout.setVisibility(View.GONE);
                            owner.recyclerView.setVisibility(View.GONE);
                            owner.errorLayout.setVisibility(View.VISIBLE);
                            owner.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", TransactionHistoryFragment2.context.getResources().getString(R.string.no_data));
                        }
                        if (owner.swipeRefresh.isRefreshing()) {
                            owner.swipeRefresh.setRefreshing(false);
                        }

                    }
                } else {
                    String str2 = ResponseParser.getErrorMessage(response);
                    // A failure reply with no error message leaves the views and the refresh
                    // spinner as they are.
                    if (str2 != null) {
                        Log.e(TransactionHistoryFragment2.TAG, "onSuccess: " + str2);
                        if (owner.shimmerLayout.isShimmerStarted()) {
                            owner.shimmerLayout.stopShimmer();
                            owner.shimmerLayout.setVisibility(View.GONE);
                            owner.recyclerView.setVisibility(View.GONE);
                            owner.errorLayout.setVisibility(View.VISIBLE);
                            owner.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", str2);
                        }
                        if (owner.swipeRefresh.isRefreshing()) {
                            owner.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            } else {
                Log.e(TransactionHistoryFragment2.TAG, "onSuccess: null response");
                if (owner.shimmerLayout.isShimmerStarted()) {
                    owner.shimmerLayout.stopShimmer();
                    owner.shimmerLayout.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.GONE);
                    owner.errorLayout.setVisibility(View.VISIBLE);
                    owner.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
                if (owner.swipeRefresh.isRefreshing()) {
                    owner.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception while parsing ends in the generic error message, and the lists stay
            // cleared.
            e.printStackTrace();
            if (owner.shimmerLayout.isShimmerStarted()) {
                owner.shimmerLayout.stopShimmer();
                owner.shimmerLayout.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.GONE);
                owner.errorLayout.setVisibility(View.VISIBLE);
                owner.showError(TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", owner.getResources().getString(R.string.something_wrong));
            }
            if (owner.swipeRefresh.isRefreshing()) {
                owner.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
