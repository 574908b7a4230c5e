/*
 * Handles the response to NetBankingFragment's proceed request: both outcomes first hide the
 * progress bar and restore the Proceed button, then a success hands the returned data to
 * NetBankingFragment.initiatePayment and a failure shows an error dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import app.helpers.ViewUtils;

public class ProceedResponseHandler implements ResponseCallback {
    public final NetBankingFragment screen;

    public ProceedResponseHandler(NetBankingFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The button is restored before any parsing, so it is usable again even if parsing
            // below throws.
            screen.progressBar.setVisibility(View.GONE);
            screen.proceedButton.setText("Proceed");
            screen.proceedButton.setEnabled(true);
            if (ResponseParser.isSuccess(response)) {
                // The value from ResponseParser.getData is what initiatePayment receives as the
                // payment reference URL.
                String referenceUrl = ResponseParser.getData(response);
                NetBankingFragment.initiatePayment(screen, referenceUrl);
            } else {
                String message = ResponseParser.getMessage(response);
                // A failure without a message shows no dialog; the screen is then only reset.
                if (message != null) {
                    AppUtils.showStatusDialog(
                            screen.context,
                            "Error",
                            message,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, NetBankingFragment.TAG);
        screen.progressBar.setVisibility(View.GONE);
        screen.proceedButton.setText("Proceed");
        screen.proceedButton.setEnabled(true);
        if (errorMessage != null) {
            AppUtils.showStatusDialog(
                    screen.context,
                    "Error",
                    errorMessage,
                    0);
        }
    }
}
