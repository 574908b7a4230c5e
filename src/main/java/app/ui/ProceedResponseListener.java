/*
 * Handles the server reply to a CardPaymentFragment's proceed request. Both paths first hide the
 * progress bar and re-enable the Proceed button. A success response passes its data to
 * CardPaymentFragment.initiatePayment. Any other outcome shows an error dialog when a message is
 * available.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProceedResponseListener implements ResponseCallback {
    public final CardPaymentFragment screen;

    public ProceedResponseListener(CardPaymentFragment n) {
        this.screen = n;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            String message;
            // The button is reset before the body is parsed, so it is usable again even if parsing
            // throws later.
            screen.progressBar.setVisibility(View.GONE);
            screen.proceedButton.setText("Proceed");
            screen.proceedButton.setEnabled(true);
            if (ResponseParser.isSuccess(response)) {
                message = ResponseParser.getData(response);
                // The success payload, not a display message, goes to initiatePayment along with
                // the screen.
                CardPaymentFragment.initiatePayment(screen, message);
            } else {
                message = ResponseParser.getMessage(response);
                // A failed response without a message restores the button but shows nothing.
                if (message != null) {
                    AppUtils.showStatusDialog(screen.context, "Error", message,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        // The error text is logged under the screen's logTag before the UI is restored.
        ViewUtils.logErrorConcat("onErrorResponse: ",
                message, screen.logTag);
        screen.progressBar.setVisibility(View.GONE);
        screen.proceedButton.setText("Proceed");
        screen.proceedButton.setEnabled(true);
        if (message != null) {
            AppUtils.showStatusDialog(screen.context, "Error", message,
                    0);
        }
    }
}
