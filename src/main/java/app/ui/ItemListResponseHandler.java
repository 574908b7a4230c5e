/*
 * Fills WalletBankAccountSheet's item list with parent banks parsed from a server reply, then
 * switches the sheet from its shimmer placeholder to either the list or an error panel. onSuccess
 * empties the list, then handles four outcomes: banks found, an accepted reply with no banks, a
 * rejected reply, and an empty reply. A thrown exception is a fifth case, and it, onError and each
 * failure outcome show an icon and text through showError. The views switch only while the shimmer
 * is still running, so a reply that arrives after it has stopped changes only the adapter data.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class ItemListResponseHandler implements ResponseCallback {
    public final WalletBankAccountSheet screen;

    public ItemListResponseHandler(WalletBankAccountSheet screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String mResponse) {
        // The list is cleared and the adapter notified before any parsing, so rows from an earlier
        // load never stay on screen, even if this reply then fails.
        screen.items.clear();
        screen.adapter.notifyDataSetChanged();

        try {
            // Null and empty replies both go to the "No data found" panel; comparing to ""
            // ignoring case is just an emptiness test.
            if (mResponse != null && !mResponse.equalsIgnoreCase("")) {
                Log.e("onSuccessResponse: ", mResponse);
                if (ResponseParser.isSuccess(mResponse)) {
                    screen.items.addAll(ResponseParser.parseParentBanks(mResponse));
                    // An accepted reply that parses to zero banks is treated as no data rather
                    // than as an error.
                    if (screen.items.size() > 0) {
                        // The layout changes only while the shimmer runs; otherwise the adapter is
                        // still refreshed below, but visibility stays as it is.
                        if (screen.shimmer.isShimmerStarted()) {
                            screen.shimmer.stopShimmer();
                            screen.shimmer.setVisibility(View.GONE);
                            screen.errorLayout.setVisibility(View.GONE);
                            screen.recyclerView.setVisibility(View.VISIBLE);
                        }
                        screen.adapter.notifyDataSetChanged();
                    } else {
                        // No Data Found
                        if (screen.shimmer.isShimmerStarted()) {
                            screen.shimmer.stopShimmer();
                            screen.shimmer.setVisibility(View.GONE);
                            screen.recyclerView.setVisibility(View.GONE);
                            screen.errorLayout.setVisibility(View.VISIBLE);
                            screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_no_data), "No Data Found", screen.context.getResources().getString(R.string.no_data));
                        }
                    }
                } else {
                    String errorMessage = ResponseParser.getErrorMessage(mResponse);
                    // With no readable error text, nothing is shown and the shimmer keeps running.
                    if (errorMessage != null) {
                        Log.e(WalletBankAccountSheet.TAG, "onSuccess: " + errorMessage);
                        if (screen.shimmer.isShimmerStarted()) {
                            screen.shimmer.stopShimmer();
                            screen.shimmer.setVisibility(View.GONE);
                            screen.recyclerView.setVisibility(View.GONE);
                            screen.errorLayout.setVisibility(View.VISIBLE);
                            screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", errorMessage);
                        }
                    }
                }
            } else {
                Log.e(WalletBankAccountSheet.TAG, "onSuccess: null response");
                if (screen.shimmer.isShimmerStarted()) {
                    screen.shimmer.stopShimmer();
                    screen.shimmer.setVisibility(View.GONE);
                    screen.recyclerView.setVisibility(View.GONE);
                    screen.errorLayout.setVisibility(View.VISIBLE);
                    screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_no_data), "No data found", "Ohh... No Data Found.");
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from the views ends here and shows the generic
            // something_wrong string.
            e.printStackTrace();
            if (screen.shimmer.isShimmerStarted()) {
                screen.shimmer.stopShimmer();
                screen.shimmer.setVisibility(View.GONE);
                screen.recyclerView.setVisibility(View.GONE);
                screen.errorLayout.setVisibility(View.VISIBLE);
                screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", screen.getResources().getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void onError(String message) {
        ViewUtils.logErrorConcat("onErrorResponse: ", message, WalletBankAccountSheet.TAG);
        // A null message leaves the shimmer running and shows no panel.
        if (message != null) {
            if (screen.shimmer.isShimmerStarted()) {
                screen.shimmer.stopShimmer();
                screen.shimmer.setVisibility(View.GONE);
                screen.recyclerView.setVisibility(View.GONE);
                screen.errorLayout.setVisibility(View.VISIBLE);
                screen.showError(screen.context.getResources().getDrawable(R.drawable.ic_warning), "Error Occurred", message);
            }
        }
    }
}
