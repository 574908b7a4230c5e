/*
 * Handles the reply to a bill payment started from BBPSFetchPayBills. Both a reply and an error
 * first hide the progress bar and re-enable the Pay button. A successful reply goes back to the
 * caller as the "ResultData" extra with RESULT_OK, and the activity finishes. A parsed failure
 * reason or a transport error is shown in an "Error" dialog.
 */
package app.bbps.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

import in.evletix.app.bbps.activity.BBPSFetchPayBills;

public class BillPayCallback implements ResultCallback
{
    public final BBPSFetchPayBills activity;

    public BillPayCallback(BBPSFetchPayBills activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(String string)
    {
        // Runs before the null check, so the button is usable again even when the reply is null.
        activity.progressBar.setVisibility(View.GONE);
        activity.payButton.setText("Pay");
        activity.payButton.setEnabled(true);

        if (string != null)
        {
            try
            {
                if (ResponseParser.isSuccess(string))
                {
                    final Intent intent = new Intent();
                    intent.putExtra("ResultData", string);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                else
                {
                    final String failureReason = ResponseParser.getErrorMessage(string);
                    // When no reason can be parsed, no dialog appears and the user only sees the
                    // button re-enabled.
                    if (failureReason != null)
                    {
                        UiUtils.showTransactionStatusDialog(activity.context, "Error", failureReason, 0);
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception while parsing is printed and otherwise swallowed, leaving the
                // screen in the reset state set above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error)
    {
        activity.progressBar.setVisibility(View.GONE);
        activity.payButton.setText("Pay");
        activity.payButton.setEnabled(true);

        if (error != null)
        {
            UiUtils.showTransactionStatusDialog(activity.context, "Error", error, 0);
        }
    }
}
