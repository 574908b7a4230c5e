/*
 * Fills RaiseComplaintScreen's issueTypes from a reply. The list is cleared first and refilled
 * only when ResponseParser reports success. Unlike ComplaintDataCallback, it selects no entry, and
 * it shows the no_data string for a null or empty reply.
 */
package app.bbps.listener;

import android.util.Log;

import app.bbps.R;

import app.helpers.ViewUtils;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

import in.evletix.app.bbps.activity.RaiseComplaintScreen;

public class ComplaintTypeCallback implements ResultCallback
{
    public final RaiseComplaintScreen screen;

    public ComplaintTypeCallback(RaiseComplaintScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void onResult(String input)
    {
        // Cleared first, so an error or empty reply leaves no issue types from an earlier request.
        screen.issueTypes.clear();
        try
        {
            if (input != null && !input.isEmpty())
            {
                Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", input);

                if (ResponseParser.isSuccess(input))
                {
                    screen.issueTypes.addAll(ResponseParser.parseIssueTypes(input));
                }
                else
                {
                    final String reason = ResponseParser.getErrorMessage(input);
                    // Without a reason nothing is shown. With one, only the log gets it, and the
                    // dialog says "Error Occurred".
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
                UiUtils.showTransactionStatusDialog(screen.context, "Error", screen.getResources().getString(R.string.no_data), 0);
            }
        }
        catch (Exception e)
        {
            // Parsing exceptions print their stack trace, then show the something_wrong string.
            e.printStackTrace();
            UiUtils.showTransactionStatusDialog(screen.context, "Error", screen.getResources().getString(R.string.something_wrong), 0);
        }
    }

    @Override
    public void onError(String error)
    {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);

        // The error is logged even when null, but the dialog appears only for a non-null message.
        if (error != null)
        {
            UiUtils.showTransactionStatusDialog(screen.context, "Error", error, 0);
        }
    }
}
