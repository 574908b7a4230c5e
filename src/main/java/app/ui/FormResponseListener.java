/*
 * Handles the server reply to an AddBankFragment request. On both the success and error paths, the
 * progress bar is hidden and the Submit button is restored first. A successful reply then clears
 * the form and shows a success dialog with the server's message; a failed reply or transport error
 * shows an error dialog.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class FormResponseListener implements ResponseCallback {

    public final AddBankFragment fragment;

    public FormResponseListener(AddBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            // Restored before parsing, so even if parsing throws, the user is left with a usable
            // Submit button.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.submitButton.setText("Submit");
            fragment.submitButton.setEnabled(true);

            if (ResponseParser.isSuccess(response)) {
                // The form is cleared before the dialog opens, so the fields are already empty
                // behind it.
                fragment.clearForm(false, false);
                // The last argument picks the dialog style: 1 here for success, 0 in the error
                // paths.
                AppUtils.showStatusDialog(fragment.context, "Success", ResponseParser.getSuccessMessage(response), 1);

            } else {
                String error = ResponseParser.getErrorMessage(response);
                // With no parsed error message, no dialog is shown and only the button reset is
                // visible.
                if (error != null)
                    AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, AddBankFragment.TAG);

        fragment.progressBar.setVisibility(View.GONE);
        fragment.submitButton.setText("Submit");
        fragment.submitButton.setEnabled(true);

        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
