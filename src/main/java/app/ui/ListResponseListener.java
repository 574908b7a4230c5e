/*
 * Handles the transaction-list reply for AepsTransactionFragment. The visible list is emptied
 * first. A successful reply is parsed into allTransactions and copied into filteredTransactions,
 * and the list is shown. An empty result, a failure message, a blank reply, a thrown exception or
 * a transport error instead shows the error layout with a matching icon and text. On every branch
 * the swipe-refresh spinner is stopped.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ListResponseListener implements ResponseCallback {

    public final AepsTransactionFragment fragment;

    public ListResponseListener(AepsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // Emptied and notified before parsing, so stale rows vanish even if the reply turns out to
        // be an error.
        fragment.filteredTransactions.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // A null or empty body is treated as "nothing found" rather than as an error.
            if (response != null && !response.equalsIgnoreCase("")) {

                Log.e("onSuccessResponse: ", response);

                if (ResponseParser.isSuccess(response)) {

                    // allTransactions is replaced with a new list; filteredTransactions keeps its
                    // identity because the adapter is bound to it.
                    fragment.allTransactions = ResponseParser.parseDthTransactions(response);

                    if (fragment.allTransactions.size() > 0) {
                        // The filtered list starts as a full copy of the parsed data, so any later
                        // filtering can narrow it without touching allTransactions.
                        fragment.filteredTransactions.addAll(fragment.allTransactions);
                        fragment.adapter.notifyDataSetChanged();

                        // The view swap happens only while the shimmer runs, on the first load. On
                        // a later swipe refresh the shimmer is already stopped, so only the data
                        // and spinner change.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }

                        // Stops the pull-to-refresh spinner if this load came from a swipe.
                        if (fragment.swipeRefresh.isRefreshing())
                            fragment.swipeRefresh.setRefreshing(false);

                    } else {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);

                            fragment.showError(fragment.appContext.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", fragment.appContext.getResources().getString(R.string.no_data));
                        }

                        if (fragment.swipeRefresh.isRefreshing())
                            fragment.swipeRefresh.setRefreshing(false);
                    }

                } else {
                    // A reply marked unsuccessful shows the server's own message with the warning
                    // icon.
                    String error = ResponseParser.getErrorMessage(response);
                    if (error != null) {
                        Log.e(AepsTransactionFragment.TAG, "onSuccess: " + error);

                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);

                            fragment.showError(fragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", error);
                        }

                        if (fragment.swipeRefresh.isRefreshing())
                            fragment.swipeRefresh.setRefreshing(false);
                    }
                }
            } else {
                // The blank-reply branch uses the no-data icon and title with a fixed search
                // message.
                Log.e(AepsTransactionFragment.TAG, "onSuccess: null response");

                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);

                    fragment.showError(fragment.appContext.getResources().getDrawable(R.drawable.ic_no_data), fragment.appContext.getResources().getString(R.string.no_data), "We can't find anything matching your search.");
                }

                if (fragment.swipeRefresh.isRefreshing())
                    fragment.swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            // Any exception while parsing or updating the views is caught here, and the generic
            // something-wrong string is shown.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);

                fragment.showError(fragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", fragment.appContext.getResources().getString(R.string.something_wrong));
            }

            if (fragment.swipeRefresh.isRefreshing())
                fragment.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onError(String error) {
        // Logged first, even when the message is null.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, AepsTransactionFragment.TAG);
        // A null error message causes no UI change on this path.
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);

                fragment.showError(fragment.appContext.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", error);
            }

            if (fragment.swipeRefresh.isRefreshing())
                fragment.swipeRefresh.setRefreshing(false);
        }
    }
}
