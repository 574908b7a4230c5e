package app.callback;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;
import in.evletix.activity.LedgerReportScreen;

/**
 * Answer of the ledger request: lists the rows, or shows the error view when there are none or the
 * request failed.
 */
public class LedgerReportResponseListener implements ResponseCallback {
    public final LedgerReportScreen host;

    public LedgerReportResponseListener(LedgerReportScreen host) {
        this.host = host;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(LedgerReportScreen.TAG, "onSuccessResponse: " + response);
        host.reports.clear();
        if (ResponseParser.isSuccess(response)) {
            host.reports.addAll(ResponseParser.parseLedgerItems(response));
            showRows(host.getString(R.string.no_data), "No entries in this date range.");
        } else {
            showRows("Error Occurred", ResponseParser.getErrorMessage(response));
        }
    }

    @Override
    public void onError(String message) {
        host.reports.clear();
        showRows("Error Occurred", message);
    }

    /** Stops the shimmer and shows the rows, or the error view with the title and text when there are none. */
    public void showRows(String title, String text) {
        host.shimmerLayout.stopShimmer();
        host.shimmerLayout.setVisibility(View.GONE);
        host.adapter.notifyDataSetChanged();
        boolean empty = host.reports.isEmpty();
        host.recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        host.errorLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) host.showError(host.getResources().getDrawable(R.drawable.ic_warning), title, text);
    }
}
