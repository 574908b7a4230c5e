/*
 * Handles the server reply to the AEPS transaction fragment's list request. Both lists are emptied
 * first. On a success reply the parsed transactions replace allTransactions and are copied into
 * filteredTransactions. The shimmer placeholder then gives way to the list or to a no-data panel.
 * Failure replies, empty replies, exceptions and transport errors show an error panel instead, and
 * the refresh spinner is stopped wherever a panel is updated. Resources and the log tag come from
 * the fragment's static appContext and TAG.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ListResultCallback implements ResponseCallback {
    /**
     * The fragment whose lists, adapter, shimmer, error panel and refresh layout this callback
     * changes directly.
     */
    public final AepsTransactionFragment fragment;

    public ListResultCallback(AepsTransactionFragment aepsTransactionFragment) {
        this.fragment = aepsTransactionFragment;
    }

    @Override public void onSuccess(String response) {
        // Both lists are cleared and the adapter notified before parsing, so old rows disappear
        // even when the reply ends in an error panel.
        fragment.allTransactions.clear();
        fragment.filteredTransactions.clear();
        fragment.adapter.notifyDataSetChanged();

        try {
            // A null or empty reply skips parsing and goes to the no-data branch further down.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", response);

                if (ResponseParser.isSuccess(response)) {
                    // allTransactions is replaced by the parser's list, while filteredTransactions
                    // keeps the same instance and is refilled from it. The adapter is notified
                    // only after that copy.
                    fragment.allTransactions = ResponseParser.parseDthTransactions(response);

                    // For example, five parsed transactions are all copied and the list is shown.
                    // Zero transactions takes the no-data branch.
                    if (fragment.allTransactions.size() > 0) {
                        fragment.filteredTransactions.addAll(fragment.allTransactions);
                        fragment.adapter.notifyDataSetChanged();

                        // The panels switch only while the shimmer is running. If it has already
                        // stopped, the list and error panel keep their current visibility, but the
                        // adapter is still updated.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }

                        // Ends a user's swipe-to-refresh if one is running. The same check follows
                        // each panel update below.
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // A success reply with no transactions shows the no-data panel instead of
                        // an empty list.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            // showError takes an icon, a title and a message. Here the message
                            // comes from the no_data string resource.
                            fragment.showError(
                                    AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_no_data),
                                    "No Data Found",
                                    AepsTransactionFragment.appContext.getResources().getString(R.string.no_data)
                            );
                        }

                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    // A failure reply shows its message in the error panel. If getErrorMessage
                    // returns null, nothing in this branch runs, so the shimmer and any refresh
                    // spinner stay as they are.
                    String errorMessage = ResponseParser.getErrorMessage(response);

                    if (errorMessage != null) {
                        Log.e(AepsTransactionFragment.TAG, "onSuccess: " + errorMessage);

                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(
                                    AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_warning),
                                    "Error Occurred",
                                    errorMessage
                            );
                        }

                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                }
            } else {
                // Reached for a null or empty reply. It shows the no-data icon with fixed title
                // and message text.
                Log.e(AepsTransactionFragment.TAG, "onSuccess: null response");

                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(
                            AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_no_data),
                            "No data found",
                            "Ohh... No Data Found."
                    );
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception thrown by parsing or by the view updates above ends here and shows a
            // generic something-went-wrong panel. This branch reads that string through the
            // fragment's own getResources().
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        fragment.getResources().getString(R.string.something_wrong)
                );
            }

            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override public void onError(String error) {
        // Logs the transport error through ViewUtils with the fragment's tag before any view
        // change.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, AepsTransactionFragment.TAG);

        // A null error changes no panel and leaves the refresh spinner as it is.
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        error
                );
            }

            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }
}
