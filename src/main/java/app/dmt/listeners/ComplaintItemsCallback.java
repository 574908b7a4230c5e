/*
 * Fills RaiseComplaintScreen's issues list from an issue-list response and reports failures
 * through a status dialog. The list is cleared first, so an empty, failed or unparsable response
 * leaves the screen with no issues. Parsed entries are added into the existing list object. The
 * screen is never closed here.
 */
package app.dmt.listeners;

import android.util.Log;

import app.helpers.ViewUtils;

import app.dmt.resources.StringResources;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class ComplaintItemsCallback implements StatusListener {

    public final RaiseComplaintScreen screen;

    public ComplaintItemsCallback(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        // Cleared before the null check, so issues from an earlier request never survive this
        // callback.
        screen.issues.clear();

        try {
            if (response != null && !response.isEmpty()) {
                Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", response);

                if (ResponseParser.isSuccessResponse(response)) {
                    screen.issues.addAll(ResponseParser.parseIssues(response));
                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        Log.e(RaiseComplaintScreen.logTag, "onSuccess: " + message);
                        // The server's message is only logged, and the dialog shows fixed text. A
                        // null message shows no dialog at all.
                        UiUtils.showStatusDialog(screen.context, "Error", "Error Occurred", 0);
                    }
                }
            } else {
                Log.e(RaiseComplaintScreen.logTag, "onSuccess: null response");
                UiUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(StringResources.no_data), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception ends with the issues list still empty from the clear above.
            UiUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(StringResources.something_wrong), 0);
        }
    }

    @Override
    public void onError(String error) {
        // The log call runs even when error is null; only the dialog is skipped.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);
        if (error != null) {
            UiUtils.showStatusDialog(screen.context, "Error", error, 0);
        }
    }
}
