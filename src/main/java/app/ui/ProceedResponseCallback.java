/*
 * Handles the reply to the mPOS sale proceed request. It restores the Proceed button and hides the
 * progress bar. On success it passes the parsed transaction reference to makeTransaction. On
 * failure it shows an error dialog with the server or transport message.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProceedResponseCallback implements ResponseCallback {
    public final MPosSaleFragment fragment;

    public ProceedResponseCallback(MPosSaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The button and progress bar are reset before parsing, so the form is usable again
            // even if parsing throws.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);
            if (ResponseParser.isSuccess(response)) {
                // The parsed value is used as a redirect URL. An empty value stops the flow with
                // no message, and a null value makes isEmpty throw, which the catch below handles.
                String redirectUrl = ResponseParser.parseTransactionRef(response);
                Log.e(MPosSaleFragment.TAG, "onSuccess: " + redirectUrl);
                if (!redirectUrl.isEmpty()) {
                    MPosSaleFragment.makeTransaction(fragment, redirectUrl);
                }
            } else {
                String errorMessage = ResponseParser.getErrorMessage(response);
                if (errorMessage != null) {
                    // A null server message shows no dialog, so the restored button is the only
                    // sign the request ended.
                    AppUtils.showStatusDialog(fragment.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, MPosSaleFragment.TAG);
        // The same button reset as on the success path, done after the error is logged through
        // ViewUtils.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.proceedButton.setText("Proceed");
        fragment.proceedButton.setEnabled(true);
        if (error != null) {
            // A null transport error shows no dialog.
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
