/*
 * Handles the response to a bill fetch or payment request from the bill payment fragment. Both
 * callbacks first hide the progress bar and re-enable the button, labelled to match isFetchMode. A
 * successful response then resets the form and passes its non-blank data to fetchBillDetails. A
 * failed response or an error shows its message in an error dialog.
 */
package app.bbps.ui;

import android.view.View;

import app.util.ResponseParser;
import app.util.ResultCallback;
import app.util.UiUtils;

public class FetchCallback implements ResultCallback {

    public final BillPaymentFragment screen;

    public FetchCallback(BillPaymentFragment billPaymentFragment) {
        this.screen = billPaymentFragment;
    }

    @Override
    public void onResult(String response) {
        screen.progressBar.setVisibility(View.GONE);
        screen.fetchButton.setEnabled(true);
        if (screen.isFetchMode)
            screen.fetchButton.setText("Fetch");
        else
            screen.fetchButton.setText("Pay");
        // A null response only restores the controls. An exception from parsing or from the form
        // calls is printed and swallowed, and the controls have already been restored.
        try {
            if (null != response) {
                if (ResponseParser.isSuccess(response)) {
                    screen.resetForm();
                    String data = ResponseParser.getData(response);
                    if (null != data && !data.trim().isEmpty()) {
                        screen.fetchBillDetails(data);
                    }
                } else {
                    String message = ResponseParser.getMessage(response);
                    if (message != null)
                        UiUtils.showTransactionStatusDialog(screen.context, "Error", message, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        screen.progressBar.setVisibility(View.GONE);
        screen.fetchButton.setEnabled(true);
        if (screen.isFetchMode)
            screen.fetchButton.setText("Fetch");
        else
            screen.fetchButton.setText("Pay");
        if (null != message) {
            UiUtils.showTransactionStatusDialog(screen.context, "Error", message, 0);
        }
    }
}
