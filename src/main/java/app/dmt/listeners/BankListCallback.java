/*
 * Handles the result of a bank-list request by writing directly into BankListScreen's public
 * fields and views. A success response is parsed into banks, wrapped in a new BankAdapter and
 * attached to the screen's RecyclerView. An error response with a message, or any exception, ends
 * the screen with RESULT_CANCELED and a "message" extra for the caller. Apart from a null
 * response, each path hides the shimmer placeholder and shows the list, but only while the shimmer
 * is still running. The adapter set here is the one BankSearchListener filters.
 */
package app.dmt.listeners;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.dmt.resources.StringResources;
import app.ui.adapter.BankAdapter;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;

import in.evletix.app.dmt.activity.BankListScreen;

public class BankListCallback implements StatusListener {

    /**
     * Every handler reads and changes views on this activity, so the callbacks must run on the
     * Android main thread.
     */
    public final BankListScreen screen;

    public BankListCallback(BankListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        // A null response is ignored completely: the shimmer keeps running and the screen stays
        // open. onError, by contrast, still stops the shimmer.
        if (response == null) return;

        try {
            Log.e("onSuccessResponse: ", response);

            if (ResponseParser.isSuccessResponse(response)) {
                screen.banks = ResponseParser.parseBanks(response);
                // A new adapter is built on each success instead of updating the old one.
                // BankSearchListener reaches it through screen.adapter on the next keystroke, and
                // filter text typed earlier is not applied again here.
                screen.adapter = new BankAdapter(screen.context, screen.banks);
                screen.recyclerView.setAdapter(screen.adapter);
                screen.adapter.notifyDataSetChanged();

                // The guard makes the swap happen once; if the shimmer is already stopped,
                // visibility is left as it is.
                if (screen.shimmerLayout.isShimmerStarted()) {
                    screen.shimmerLayout.stopShimmer();
                    screen.shimmerLayout.setVisibility(View.GONE);
                    screen.recyclerView.setVisibility(View.VISIBLE);
                }

            } else {
                String message = ResponseParser.getErrorMessage(response);

                if (screen.shimmerLayout.isShimmerStarted()) {
                    screen.shimmerLayout.stopShimmer();
                    screen.shimmerLayout.setVisibility(View.GONE);
                    screen.recyclerView.setVisibility(View.VISIBLE);
                }

                // When no message can be parsed, the screen stays open on its current list instead
                // of finishing.
                if (message != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("message", message);
                    screen.setResult(Activity.RESULT_CANCELED, resultIntent);
                    screen.finish();
                }
            }

        } catch (Exception e) {
            // Any exception from parsing or UI work falls back to the something_wrong string, so
            // the caller always receives a "message" extra on this path.
            e.printStackTrace();

            if (screen.shimmerLayout.isShimmerStarted()) {
                screen.shimmerLayout.stopShimmer();
                screen.shimmerLayout.setVisibility(View.GONE);
                screen.recyclerView.setVisibility(View.VISIBLE);
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("message", screen.getResources().getString(StringResources.something_wrong));
            screen.setResult(Activity.RESULT_CANCELED, resultIntent);
            screen.finish();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A null errorMessage leaves the screen open, and only the shimmer swap below runs.
        if (errorMessage != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("message", errorMessage);
            screen.setResult(Activity.RESULT_CANCELED, resultIntent);
            screen.finish();
        }

        if (screen.shimmerLayout.isShimmerStarted()) {
            screen.shimmerLayout.stopShimmer();
            screen.shimmerLayout.setVisibility(View.GONE);
            screen.recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
