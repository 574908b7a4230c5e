/*
 * Handles the reply to the transaction history search and drives the fragment's list, shimmer
 * placeholder and error panel. filteredItems is emptied first. On a success reply, items is
 * replaced by the parsed list and copied into filteredItems, and the shimmer gives way to the list
 * or to a no-data panel. Failure replies, empty replies, exceptions and transport errors each show
 * an error panel, and the refresh spinner is stopped wherever a panel is updated. The static
 * context and TAG of TransactionHistoryFragment3 supply resources and the log tag.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class SearchResultCallback implements ResponseCallback {
    /**
     * The fragment whose item lists, adapter and panels this callback writes to directly.
     */
    public final TransactionHistoryFragment3 fragment;

    public SearchResultCallback(TransactionHistoryFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String response) {
        // Only filteredItems is cleared here. items is not cleared, but it is replaced whole when
        // a success reply is parsed, so after a failure it still holds the previous results.
        fragment.filteredItems.clear();

        try {
            // The notify call sits inside the try, so an exception here leads to the generic error
            // panel rather than leaving the callback.
            fragment.adapter.notifyDataSetChanged();

            // Null and empty replies both go to the no-match branch at the end.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", response);

                if (ResponseParser.isSuccess(response)) {
                    // A new list from the parser is assigned. The old items instance is not
                    // reused.
                    fragment.items = ResponseParser.parseItems(response);

                    // For example, three parsed items are all appended to filteredItems and the
                    // list is shown. Zero items shows the no-data panel.
                    if (fragment.items.size() > 0) {
                        fragment.filteredItems.addAll(fragment.items);
                        fragment.adapter.notifyDataSetChanged();

                        // Panel visibility changes only while the shimmer runs. A result that
                        // arrives after the shimmer has stopped still updates the adapter but
                        // leaves the panels as they are.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }

                        // Ends a user's swipe-to-refresh if one is in progress.
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // A success reply with nothing in it shows the no-data icon and the
                        // no_data string.
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(
                                    TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_no_data),
                                    "No Data Found",
                                    TransactionHistoryFragment3.context.getResources().getString(R.string.no_data)
                            );
                        }

                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    // A failure reply shows its message. If no message comes back and null is
                    // returned, no panel or spinner changes.
                    String errorMessage = ResponseParser.getErrorMessage(response);

                    if (errorMessage != null) {
                        Log.e(TransactionHistoryFragment3.TAG, "onSuccess: " + errorMessage);

                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(
                                    TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning),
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
                Log.e(TransactionHistoryFragment3.TAG, "onSuccess: null response");

                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    // For an empty reply, the no_data string becomes the title and a fixed
                    // no-match sentence becomes the message.
                    fragment.showError(
                            TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_no_data),
                            TransactionHistoryFragment3.context.getResources().getString(R.string.no_data),
                            "We can't find anything matching your search."
                    );
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // A parsing or view error inside the try ends here with the generic
            // something-went-wrong panel.
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning),
                        "Error Occurred",
                        TransactionHistoryFragment3.context.getResources().getString(R.string.something_wrong)
                );
            }

            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override public void onError(String error) {
        // Logs through ViewUtils with the history fragment's tag before any view change.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, TransactionHistoryFragment3.TAG);

        // A null error skips every view change, including stopping the spinner.
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_warning),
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
