/*
 * Handles the reply that lists wallet accounts for WalletAccountListFragment. The accounts list is
 * cleared at once and, on a success reply, refilled in place from the parser, so it stays the same
 * instance throughout. The shimmer then gives way to the list or to a no-data panel. Failure
 * replies, empty replies, exceptions and transport errors show an error panel, and the refresh
 * spinner is stopped wherever a panel is updated. Resources come from the fragment's context
 * field, except in the exception branch, which uses getResources().
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ServiceListCallback implements ResponseCallback {
    /**
     * The fragment whose accounts list, adapter and panels are changed from this callback.
     */
    public final WalletAccountListFragment fragment;

    public ServiceListCallback(WalletAccountListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String response) {
        // Clearing and notifying happen before the try, so the visible list is empty even if the
        // reply then fails.
        fragment.accounts.clear();
        fragment.adapter.notifyDataSetChanged();

        try {
            // A null or empty reply takes the last branch and shows the fixed no-data text.
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", response);

                if (ResponseParser.isSuccess(response)) {
                    // addAll keeps the same accounts instance instead of reassigning it, so any
                    // code holding that list sees the new rows.
                    fragment.accounts.addAll(ResponseParser.parseAccountList(response));

                    // For example, two parsed accounts show the list. Zero accounts shows the
                    // no-data panel.
                    if (fragment.accounts.size() > 0) {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.VISIBLE);
                        }

                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }

                        // The adapter is notified after the panel switch. The rows were already
                        // added to accounts above.
                        fragment.adapter.notifyDataSetChanged();
                    } else {
                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(
                                    fragment.context.getResources().getDrawable(R.drawable.ic_no_data),
                                    "No Data Found",
                                    fragment.context.getResources().getString(R.string.no_data)
                            );
                        }

                        if (fragment.swipeRefresh.isRefreshing()) {
                            fragment.swipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    String errorMessage = ResponseParser.getErrorMessage(response);

                    // getErrorMessage gives "" (never null) when the reply has no message.
                    if (errorMessage != null) {
                        // The failure message is shown in the warning panel, but only while the
                        // shimmer is still running. The spinner is stopped either way.
                        Log.e(WalletAccountListFragment.TAG, "onSuccess: " + errorMessage);

                        if (fragment.shimmerLayout.isShimmerStarted()) {
                            fragment.shimmerLayout.stopShimmer();
                            fragment.shimmerLayout.setVisibility(View.GONE);
                            fragment.recyclerView.setVisibility(View.GONE);
                            fragment.errorLayout.setVisibility(View.VISIBLE);
                            fragment.showError(
                                    fragment.context.getResources().getDrawable(R.drawable.ic_warning),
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
                // Reached for a null or empty reply. It shows the no-data icon with fixed text.
                Log.e(WalletAccountListFragment.TAG, "onSuccess: null response");

                if (fragment.shimmerLayout.isShimmerStarted()) {
                    fragment.shimmerLayout.stopShimmer();
                    fragment.shimmerLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                    fragment.showError(
                            fragment.context.getResources().getDrawable(R.drawable.ic_no_data),
                            "No data found",
                            "Ohh... No Data Found."
                    );
                }

                if (fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            // Any exception after the clear, from parsing or from view updates, ends with the
            // generic error panel.
            e.printStackTrace();

            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                // This branch reads the string through the fragment's getResources(), which needs
                // the fragment to be attached. The other branches use fragment.context.
                fragment.showError(
                        fragment.context.getResources().getDrawable(R.drawable.ic_warning),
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
        // Logs with the wallet fragment's tag before touching the view.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, WalletAccountListFragment.TAG);

        // ApiClient never passes a null error.
        if (error != null) {
            // A transport error shows its text in the warning panel, again only while the shimmer
            // runs. A null error changes nothing.
            if (fragment.shimmerLayout.isShimmerStarted()) {
                fragment.shimmerLayout.stopShimmer();
                fragment.shimmerLayout.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.showError(
                        fragment.context.getResources().getDrawable(R.drawable.ic_warning),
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
