/*
 * Handles the reply to the first request of a UPI payment made from UpiPaymentFragment. It
 * restores the Proceed button and hides the spinner. On success it hands the reply's data field to
 * UpiPaymentFragment.initiatePayment as the next step. A failure shows an error dialog when there
 * is text to show.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.AppUtils;

public class ProceedResponseListener3 implements ResponseCallback {
    public final UpiPaymentFragment receiptFragment;

    public ProceedResponseListener3(UpiPaymentFragment fragment){
        this.receiptFragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        try {
            Log.e("onSuccessResponse: ", result);
            receiptFragment.progressBar.setVisibility(View.GONE);
            receiptFragment.proceedButton.setText("Proceed");
            receiptFragment.proceedButton.setEnabled(true);

            if(ResponseParser.isSuccess(result)) {
                // Whatever getData returns is passed on unchanged as msid.
                String msid = ResponseParser.getData(result);
                UpiPaymentFragment.initiatePayment(receiptFragment, msid);
            }
            else {
                String errorMsg = ResponseParser.getErrorMessage(result);
                if(errorMsg != null){
                    AppUtils.showStatusDialog(receiptFragment.context, "Error", errorMsg, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String result) {
        ViewUtils.logErrorConcat("onErrorResponse: ", result, UpiPaymentFragment.TAG);

        receiptFragment.progressBar.setVisibility(View.GONE);
        receiptFragment.proceedButton.setText("Proceed");
        receiptFragment.proceedButton.setEnabled(true);

        // A null error leaves only the restored button and the hidden spinner.
        if(result != null){
            AppUtils.showStatusDialog(receiptFragment.context, "Error", result, 0);
        }
    }
}
