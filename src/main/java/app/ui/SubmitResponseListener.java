/*
 * Handles the reply that supplies AddBankFragment's bank list. Success replaces fragment.bankList
 * with the parsed list. A failed reply shows the server's error in a dialog. A transport error
 * resets the progress bar and Submit button, then shows its message.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class SubmitResponseListener implements ResponseCallback {

    public final AddBankFragment fragment;

    public SubmitResponseListener(AddBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {

            // Only re-enables the button on this path; the progress bar and button text are left
            // as they are.
            fragment.submitButton.setEnabled(true);
            Log.e("onSuccessResponse: ", response);

            if (ResponseParser.isSuccess(response)) {
                // clear() empties the old list object, which matters to anything else still
                // holding it; the field then points to a new parsed list.
                fragment.bankList.clear();
                fragment.bankList = ResponseParser.parseBankList(response);

            } else {
                // The returned message is shown to the user on failure.
                AppUtils.showStatusDialog(fragment.context, "Error", ResponseParser.getErrorMessage(response), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // Unlike onSuccess, this path also hides the progress bar and restores the button label.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, AddBankFragment.TAG);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.submitButton.setText("Submit");
        fragment.submitButton.setEnabled(true);

        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
