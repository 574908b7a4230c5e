/*
 * Applies the reply to the fragment's transaction-list request. A successful reply with rows
 * replaces fullList, copies it into displayList and shows the list. A success with no rows, a null
 * or empty body, a non-null parsed error, or an exception each show the error panel with a
 * matching icon and text, and stop the refresh spinner if it is spinning. The panels change only
 * while the shimmer runs, so the first outcome after a shimmer start decides what is shown.
 */
package app.bbps.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.resources.Drawable2;
import app.bbps.Strings;
import app.util.ResponseParser;
import app.util.ResultCallback;

public class TransactionResponseCallback implements ResultCallback {

    /**
     * The views, lists and adapter are read from this fragment; icons and strings come through its
     * static appContext.
     */
    public final BbpsTransactionFragment fragment;

    /**
     * @param fragment BBPS Transaction Fragment
     */
    public TransactionResponseCallback(BbpsTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String result) {
        // Both lists are emptied and the adapter notified before parsing, so the old rows are gone
        // whatever the outcome.
        fragment.fullList.clear();
        fragment.displayList.clear();
        fragment.adapter.notifyDataSetChanged();
        try {
            // Null and empty bodies both go to the no-data branch at the end.
            if (result != null && !result.equalsIgnoreCase("")) {
                String apiResponse = result;
                Log.e("onSuccessResponse: ", apiResponse);
                if (ResponseParser.isSuccess(result)) {
                    // fullList is replaced by the parsed list object rather than refilled;
                    // displayList, which the adapter was given, is refilled from it.
                    fragment.fullList = ResponseParser.parseList(result);
                    // Zero parsed rows counts as no data: a success reply with an empty list shows
                    // the no-data panel, not an empty list.
                    if (fragment.fullList.size() > 0) {
                        fragment.displayList.addAll(fragment.fullList);
                        fragment.adapter.notifyDataSetChanged();

                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh .setRefreshing(false);
                        }
                    } else {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_no_data),
                                    "No Data Found", BbpsTransactionFragment.appContext.getResources().getString(Strings.no_data));
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh .setRefreshing(false);
                        }
                    }
                } else {
                    // For a reply that is not a success, the panel shows the server's message. If
                    // parseError returns null, no branch runs, and the shimmer and spinner stay as
                    // they are.
                    String error = ResponseParser.parseError(result);
                    if (error != null) {
                        Log.e(BbpsTransactionFragment.TAG, "onSuccess: " + error);
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_warning),
                                    "Error Occurred", error);
                        }
                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh .setRefreshing(false);
                        }
                    }
                }
            } else {
                Log.e(BbpsTransactionFragment.TAG, "onSuccess: null response");
                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_no_data),
                            "No data found", "Ohh... No Data Found.");
                }
                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh .setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from updating the views ends here and shows the
            // generic warning; the lists were already emptied at the top.
            e.printStackTrace();
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_warning),
                        "Error Occurred", fragment.getResources().getString(Strings.something_wrong));
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh .setRefreshing(false);
            }
        }
    }

    /**
     * Shows the given message on the warning panel under the same shimmer check; a null message is
     * only logged and nothing else changes.
     */
    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, BbpsTransactionFragment.TAG);
        if (error != null) {
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_warning),
                        "Error Occurred", error);
            }
            if (fragment.swipeRefresh.isRefreshing()) {
                fragment.swipeRefresh .setRefreshing(false);
            }
        }
    }
}
