/*
 * Handles the transaction-search reply for BbpsTransactionFragment. Every outcome, including data,
 * an empty list, a server error, a blank reply, an exception or a network error, ends the same
 * way. The shimmer is stopped only if it is still running, then either the list or the error panel
 * with a matching icon and text is shown. A running swipe refresh is also stopped.
 */
package app.bbps.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.resources.Drawable2;
import app.bbps.StringRes;
import app.util.ResultCallback;
import app.util.ResponseParser;

public class SearchResponseListener implements ResultCallback {
    public final BbpsTransactionFragment fragment;

    public SearchResponseListener(BbpsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        // The visible list is emptied before anything is parsed. Any failure path therefore leaves
        // it blank rather than showing stale results.
        fragment.displayList.clear();
        fragment.adapter.notifyDataSetChanged();

        try {
            if (result != null && !result.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", result);
                if (ResponseParser.isSuccess(result)) {
                    // fullList is replaced by the parsed list, and displayList receives a copy of
                    // its entries. The display list is the one the adapter shows and can be
                    // changed without touching fullList.
                    fragment.fullList = ResponseParser.parseTransactions(result);
                    if (fragment.fullList.size() > 0) {
                        fragment.displayList.addAll(fragment.fullList);
                        fragment.adapter.notifyDataSetChanged();

                        // Panels are only swapped while the shimmer reports true from isShimmerStarted(); if it
                        // has already been stopped, the list and data are updated but visibility
                        // stays as it was.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
                    } else {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(fragment.appContext.getResources().getDrawable(Drawable2.ic_no_data), "No Data Found", fragment.appContext.getResources().getString(StringRes.no_data));
                        }
                        if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
                    }
                } else {
                    // parseError returning null leaves the shimmer, panels and refresh indicator
                    // exactly as they were.
                    String message = ResponseParser.parseError(result);
                    if (message != null) {
                        Log.e(BbpsTransactionFragment.TAG, "onSuccess: " + message);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(fragment.appContext.getResources().getDrawable(Drawable2.ic_warning), "Error Occurred", message);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
                    }
                }
            } else {
                // Both a null reply and an empty string take this branch.
                Log.e(BbpsTransactionFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(fragment.appContext.getResources().getDrawable(Drawable2.ic_no_data), fragment.appContext.getResources().getString(StringRes.no_data), "We can't find anything matching your search.");
                }
                if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            // An exception may come from parsing or from the view updates. The list was already
            // cleared, so only the error panel is shown.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(fragment.appContext.getResources().getDrawable(Drawable2.ic_warning), "Error Occurred", fragment.appContext.getResources().getString(StringRes.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, BbpsTransactionFragment.TAG);
        // A null error is only logged, so the shimmer and refresh indicator are left running.
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(fragment.appContext.getResources().getDrawable(Drawable2.ic_warning), "Error Occurred", error);
            }
            if (fragment.swipeRefresh.isRefreshing()) fragment.swipeRefresh.setRefreshing(false);
        }
    }
}
