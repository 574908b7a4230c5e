/*
 * Loads complaint types into RaiseComplaintScreen and, when a complaint type id is already set,
 * preselects it in the form. After a success response it looks for a type whose id equals the
 * static complaintTypeId and whose enabled value equals the static isService, then copies that
 * type's name into the complaint type field. It then fills the transaction id field from the
 * screen's transactionId. Failures and empty responses show a status dialog, and the screen stays
 * open.
 */
package app.dmt.listeners;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.ViewUtils;

import app.dmt.resources.StringResources;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class ComplaintListCallback implements StatusListener {

    public final RaiseComplaintScreen screen;

    public ComplaintListCallback(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        // Cleared first, so the list is empty on every failure path.
        screen.complaintTypes.clear();

        try {
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", response);

                if (ResponseParser.isSuccessResponse(response)) {
                    screen.complaintTypes.addAll(ResponseParser.parseComplaintTypes(response));

                    // complaintTypeId and isService are static, so they persist across screen
                    // instances until other code changes them.
                    if (!TextUtils.isEmpty(RaiseComplaintScreen.complaintTypeId)) {
                        for (int i = 0; i < screen.complaintTypes.size(); i++) {
                            // The loop does not stop at the first match, so if several entries
                            // match, the field ends with the last one's name. A null complaintId
                            // or enabled value in the parsed data throws here and is handled by
                            // the catch.
                            if (screen.complaintTypes.get(i).complaintId.equals(RaiseComplaintScreen.complaintTypeId) &&
                                    screen.complaintTypes.get(i).enabled.equals(RaiseComplaintScreen.isService)) {
                                screen.complaintTypeInput.setText(screen.complaintTypes.get(i).complaintName);
                                // The check above already requires isService to equal this value,
                                // so the stored value does not change.
                                RaiseComplaintScreen.isService = screen.complaintTypes.get(i).enabled;
                            }
                        }
                    }

                    // Filled only on a success response, so a failed load leaves the transaction
                    // id field untouched.
                    if (!TextUtils.isEmpty(screen.transactionId)) {
                        screen.transactionIdInput.setText(screen.transactionId);
                    }

                } else {
                    String message = ResponseParser.getErrorMessage(response);
                    if (message != null) {
                        Log.e(RaiseComplaintScreen.logTag, "onSuccess: " + message);
                        // The parsed message goes only to the log; the dialog always shows the
                        // same fixed text.
                        UiUtils.showStatusDialog(screen.context, "Error", "Error Occurred", 0);
                    }
                }

            } else {
                Log.e(RaiseComplaintScreen.logTag, "onSuccess: null response");
                UiUtils.showStatusDialog(screen.context, "Error", "No Data Found", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(StringResources.something_wrong), 0);
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);
        if (error != null) {
            UiUtils.showStatusDialog(screen.context, "Error", error, 0);
        }
    }
}
