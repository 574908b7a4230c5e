/*
 * Applies the withdraw history server response to the host fragment's lists and views. onSuccess
 * empties both transaction lists first, then either fills them from the parsed response or shows
 * an error panel with a drawable, title and message. onError shows the given message. Every path
 * that reaches the views ends the pull-to-refresh spinner, but swaps the shimmer for the list or
 * error panel only while the shimmer is still running.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class HistoryResponseCallback implements ResponseCallback{
    public final WithdrawHistoryFragment fragment;

    public HistoryResponseCallback(WithdrawHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String responseStr) {
        // Clearing up front means any later failure path leaves the list empty rather than showing
        // the previous results.
        fragment.allTransactions.clear();
        fragment.filteredTransactions.clear();
        fragment.adapter.notifyDataSetChanged();

        try {
            if (responseStr != null && !responseStr.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", responseStr);

                // isSuccess decides between the parsed-list path and the server-error path.
                if (ResponseParser.isSuccess(responseStr)) {
                    // allTransactions is replaced by the parsed list, while filteredTransactions
                    // stays the same object and is refilled in place below.
                    fragment.allTransactions = ResponseParser.parseWithdrawHistory(responseStr);
                    if (fragment.allTransactions.size() > 0) {
                        fragment.filteredTransactions.addAll(fragment.allTransactions);
                        fragment.adapter.notifyDataSetChanged();
                        // If the shimmer has already been stopped, the visibility of the list,
                        // shimmer and error panel is left unchanged.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.historyList.setVisibility(View.VISIBLE);
                        }

                        // The spinner is stopped whether or not the shimmer was running, so a
                        // pull-to-refresh always finishes.
                        if (fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.setRefreshing(false);
                        }
                    } else {
                        // A successful but empty result shows the no-data drawable, title and
                        // string resource.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.historyList.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            // The drawable and strings are read through the fragment's static
                            // appContext.
                            fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", WithdrawHistoryFragment.appContext.getResources().getString(R.string.no_data));
                        }
                        if (fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    // When no message can be extracted, the views and refresh spinner are left as
                    // they are.
                    String error = ResponseParser.getErrorMessage(responseStr);
                    if (error != null) {
                        Log.e(WithdrawHistoryFragment.TAG, "onSuccess: " + error);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.historyList.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", error);
                        }
                        if (fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.setRefreshing(false);
                        }
                    }
                }
            } else {
                // A null or empty body is treated as no data, not as an error.
                Log.e(WithdrawHistoryFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.historyList.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
                if (fragment.refreshLayout.isRefreshing()) {
                    fragment.refreshLayout.setRefreshing(false);
                }
            }

        } catch (Exception e) {
            // Parsing or view exceptions from any branch above end up here and show the generic
            // something_wrong message.
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.historyList.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                // The subtitle here uses the fragment's own resources, which need the fragment to
                // be attached.
                fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.getResources().getString(R.string.something_wrong));
            }
            if (fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onError(String message) {
        // Logs even a null message; the views are only updated when the message is non-null.
        ViewUtils.logErrorConcat("onErrorResponse: ", message, WithdrawHistoryFragment.TAG);

        if (message != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.historyList.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                // The raw error message becomes the subtitle.
                fragment.showError(WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
            }
            if (fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    }
}
