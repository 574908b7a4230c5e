/*
 * Maps the DTH transaction server response onto the host fragment's lists and status views.
 * onSuccess empties both lists, then fills them from the parsed response or shows an error panel.
 * onError shows the given message. Whichever path reaches the views stops the swipe-refresh
 * spinner, but replaces the shimmer with the list or error panel only if the shimmer is still
 * running.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class StatementResponseCallback implements ResponseCallback{
    public final DthTransactionFragment fragment;

    public StatementResponseCallback(DthTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseStr) {

        // Both lists are emptied and the adapter notified before parsing, so every failure below
        // leaves an empty list on screen.
        fragment.transactions.clear();
        fragment.filteredTransactions.clear();
        fragment.adapter.notifyDataSetChanged();

        try {
            if (responseStr != null && !responseStr.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", responseStr);

                // isSuccess chooses between the parsed-list path and the server-error path.
                if (ResponseParser.isSuccess(responseStr)) {
                    // transactions is reassigned to the parsed list; filteredTransactions keeps
                    // its identity and is refilled in place.
                    fragment.transactions = ResponseParser.parseDthTransactions(responseStr);
                    if (fragment.transactions.size() > 0) {
                        fragment.filteredTransactions.addAll(fragment.transactions);
                        fragment.adapter.notifyDataSetChanged();
                        // When the shimmer has already stopped, the views keep their current
                        // visibility.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }

                        // The spinner is stopped regardless of the shimmer, so a pull-to-refresh
                        // always completes.
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A success with no rows shows the no-data drawable, title and string
                        // resource.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            // Resources are read through the fragment's static context.
                            fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", DthTransactionFragment.context.getResources().getString(R.string.no_data));
                        }
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    // If no message can be extracted, the views and spinner are left unchanged.
                    String error = ResponseParser.getErrorMessage(responseStr);
                    if (error != null) {
                        // The extracted message is logged under the fragment's TAG before being
                        // shown.
                        Log.e(DthTransactionFragment.TAG, "onSuccess: " + error);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", error);
                        }
                        if (fragment.swipeRefreshLayout.isRefreshing()) {
                            fragment.swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            } else {
                // A null or empty body counts as no data rather than an error.
                Log.e(DthTransactionFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
                if (fragment.swipeRefreshLayout.isRefreshing()) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            // Exceptions from parsing or from any branch above show the generic something_wrong
            // message.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                // The subtitle uses the fragment's own resources, which require it to be attached.
                fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.getResources().getString(R.string.something_wrong));
            }
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    @Override
    public void onError(String message) {
        // Logs the message even when null; the views change only for a non-null message.
        ViewUtils.logErrorConcat("onErrorResponse: ", message, DthTransactionFragment.TAG);

        if (message != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                // The message is shown unchanged as the subtitle.
                fragment.showError(DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
            }
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
