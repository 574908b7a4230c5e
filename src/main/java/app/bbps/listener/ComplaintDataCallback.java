/*
 * Handles the reply listing complaint types for RaiseComplaintScreen. It empties complaintTypes,
 * then refills the list from a successful reply. It preselects the entry whose key equals the
 * static complaintType and whose enabled value equals the static isService, writing that entry's
 * value into the complaint type input. It also copies the screen's transactionId into its input.
 * Failure replies with a reason, empty replies and exceptions each end in an "Error" dialog.
 */
package app.bbps.listener;

import android.text.TextUtils;
import android.util.Log;

import app.bbps.R;

import app.helpers.ViewUtils;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

public class ComplaintDataCallback implements ResultCallback
{
    public final RaiseComplaintScreen screen;

    public ComplaintDataCallback(RaiseComplaintScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onResult(String input)
    {
        // Cleared before parsing, so a failed or empty reply leaves the list empty rather than
        // holding results from an earlier reply.
        screen.complaintTypes.clear();
        try
        {
            if (input != null && !input.equalsIgnoreCase(""))
            {
                Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", input);

                if (ResponseParser.isSuccess(input))
                {
                    screen.complaintTypes.addAll(ResponseParser.parseComplaintTypes(input));

                    if (!TextUtils.isEmpty(RaiseComplaintScreen.complaintType))
                    {
                        for (int i = 0; i < screen.complaintTypes.size(); i++)
                        {
                            // Key and enabled must both match. If several entries match, the last
                            // one in the list decides the text.
                            if (screen.complaintTypes.get(i).key.equals(RaiseComplaintScreen.complaintType) && screen.complaintTypes.get(i).enabled.equals(RaiseComplaintScreen.isService))
                            {
                                screen.complaintTypeInput.setText(screen.complaintTypes.get(i).value);
                                RaiseComplaintScreen.isService = screen.complaintTypes.get(i).enabled;
                            }
                        }
                    }
                    // Reached only on a successful reply; an empty transactionId leaves the input
                    // as it was.
                    if (!TextUtils.isEmpty(screen.transactionId))
                    {
                        screen.transactionIdInput.setText(screen.transactionId);
                    }
                }
                else
                {
                    final String reason = ResponseParser.getErrorMessage(input);
                    // A failure reply with no parseable reason shows nothing. When a reason
                    // exists, it goes only to the log, and the dialog shows the fixed text "Error
                    // Occurred".
                    if (reason != null)
                    {
                        Log.e(RaiseComplaintScreen.logTag, "onSuccess: " + reason);
                        UiUtils.showTransactionStatusDialog(screen.context, "Error", "Error Occurred", 0);
                    }
                }
            }
            else
            {
                Log.e(RaiseComplaintScreen.logTag, "onSuccess: null response");
                UiUtils.showTransactionStatusDialog(screen.context, "Error", "No Data Found", 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UiUtils.showTransactionStatusDialog(screen.context, "Error", screen.getResources().getString(R.string.something_wrong), 0);
        }
    }

    @Override
    public void onError(String error)
    {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);

        if (error != null)
        {
            UiUtils.showTransactionStatusDialog(screen.context, "Error", error, 0);
        }
    }
}
