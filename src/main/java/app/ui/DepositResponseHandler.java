/*
 * Receives the server reply to the deposit request sent from OfflineRequestFragment. Both
 * callbacks first hide the progress bar and re-enable the Proceed button so another attempt is
 * possible. An accepted reply then wipes the form's two models and five text fields and shows a
 * success dialog. A rejected reply or a transport error shows an error dialog instead.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class DepositResponseHandler implements ResponseCallback {
    public final OfflineRequestFragment form;

    public DepositResponseHandler(OfflineRequestFragment screen) {
        this.form = screen;
    }

    @Override
    public void onSuccess(String mResponse) {
        // Any exception from parsing or from the views is printed and swallowed, so no dialog
        // appears in that case.
        try {
            Log.e("onSuccessResponse: ", mResponse);
            // The button is restored before the reply is parsed, so it stays usable even when
            // parsing throws.
            form.progressBar.setVisibility(View.GONE);
            form.proceedButton.setText("Proceed");
            form.proceedButton.setEnabled(true);

            if (ResponseParser.isSuccess(mResponse)) {
                // The models are nulled together with the fields, so the next submit starts from
                // an empty form.
                form.requestModel = null;
                form.accountModel = null;
                form.bankEdit.setText("");
                form.transferModeEdit.setText("");
                form.amountEdit.setText("");
                form.dateTimeEdit.setText("");
                form.remarkEdit.setText("");

                String successMessage = ResponseParser.getMessage(mResponse);
                AppUtils.showStatusDialog(form.context, "Deposit Successful", successMessage, 1);
            } else {
                String errorMessage = ResponseParser.getErrorMessage(mResponse);
                // When no error text can be read from the reply, no dialog is shown, although the
                // button has already been re-enabled.
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(form.context, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String message) {
        // The button is reset on transport failure as well, so the user can retry.
        ViewUtils.logErrorConcat("onErrorResponse: ", message, OfflineRequestFragment.TAG);
        form.progressBar.setVisibility(View.GONE);
        form.proceedButton.setText("Proceed");
        form.proceedButton.setEnabled(true);

        if (message != null) {
            AppUtils.showStatusDialog(form.context, "Error", message, 0);
        }
    }
}
