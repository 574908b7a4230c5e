/*
 * Finishes a status update request on the withdraw screen. Both success and error restore the
 * proceed button's "Proceed" text, re-enable it and hide the progress bar. A response that does
 * not parse as success shows its error message in a status dialog when one is found. A transport
 * error is logged, placed in the progress label and shown in a dialog when not null.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class UpdateStatusCallback implements ResponseCallback {
    public final MposWithdrawFragment fragment;

    public UpdateStatusCallback(MposWithdrawFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The button is restored before parsing, so it is usable again even if parsing throws
            // into the catch.
            this.fragment.proceedButton.setText("Proceed");
            this.fragment.proceedButton.setEnabled(true);
            this.fragment.progressBar.setVisibility(View.GONE);

            if (ResponseParser.isSuccess(response)) {
                Log.e(MposWithdrawFragment.TAG, "onSuccess: UpdateStatus");
            } else{
                String errorMsg  =  ResponseParser.getErrorMessage(response);
                // A failed response with no extractable message shows no dialog; only the restored
                // button remains.
                if (errorMsg != null) {
                    AppUtils.showStatusDialog(this.fragment.context, "Error", errorMsg, 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        app.helpers.ViewUtils.logErrorConcat("onErrorResponse: ", error, MposWithdrawFragment.TAG);
        this.fragment.proceedButton.setText("Proceed");
        this.fragment.proceedButton.setEnabled(true);
        this.fragment.progressBar.setVisibility(View.GONE);
        // The error text is written into the progress label as well as shown in the dialog.
        this.fragment.progressLabel.setText(error);

        if (error != null) {
            AppUtils.showStatusDialog(this.fragment.context, "Error", error, 0);
        }
    }
}
