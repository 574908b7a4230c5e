/*
 * Handles the reply to MPosSaleFragment's status update. On both paths, the Proceed button and
 * progress bar are restored first. Success is only logged. A failed reply shows its error in a
 * dialog. A transport error also puts the message into progressText before showing the dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class UpdateStatusResponseListener implements ResponseCallback {
    public final MPosSaleFragment fragment;

    public UpdateStatusResponseListener(MPosSaleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {

            Log.e("onSuccessResponse: ", response);

            // Restored before parsing, so the button is usable again even if parsing throws.
            fragment.proceedButton.setText("Proceed");
            fragment.proceedButton.setEnabled(true);
            fragment.progressBar.setVisibility(View.GONE);

            if (ResponseParser.isSuccess(response)) {
                // A successful update changes nothing on screen beyond the reset above.
                Log.e(MPosSaleFragment.TAG, "onSuccess: UpdateStatus");

            } else {
                String error = ResponseParser.getErrorMessage(response);
                if (error != null)
                    AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, MPosSaleFragment.TAG);

        fragment.proceedButton.setText("Proceed");
        fragment.proceedButton.setEnabled(true);
        fragment.progressBar.setVisibility(View.GONE);
        // If error is null, setText(null) leaves progressText empty, and no dialog follows.
        fragment.progressText.setText(error);

        if (error != null)
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
    }
}
