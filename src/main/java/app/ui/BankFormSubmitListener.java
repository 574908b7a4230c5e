/*
 * Validates the add-bank form when submit is clicked and shows a snackbar for the first field that
 * fails. When every check passes, it puts the button into a loading state and submits the form
 * after a short delay.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import app.helpers.ViewUtils;

public class BankFormSubmitListener implements View.OnClickListener {
    public final AddBankFragment fragment;

    public BankFormSubmitListener(AddBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        boolean isFormOk;
        // The checks run in this order and stop at the first failure, so each click shows at most
        // one snackbar.
        if (fragment.selectedBank == null) {
            isFormOk = false;
            fragment.showSnackbar("Select Bank");
        } else if (ViewUtils.trimmedLength(fragment.ifscInput) <= 0) {
            isFormOk = false;
            fragment.showSnackbar("Please enter valid IFSC Code");
        } else if (ViewUtils.isTextEmpty(fragment.accountNumberInput)) {
            isFormOk = false;
            fragment.showSnackbar("Please enter Account Number");
        } else if (ViewUtils.trimmedLength(fragment.accountNumberInput) < 9) {
            isFormOk = false;
            fragment.showSnackbar("Please enter valid Account Number");
        } else if (ViewUtils.isTextEmpty(fragment.accountHolderInput)) {
            isFormOk = false;
            fragment.showSnackbar("Please enter valid Account Name");
        } else {
            isFormOk = true;
        }

        if (!isFormOk) return;

        // The label is cleared and the button disabled while the progress bar shows, so a second
        // tap cannot start another submission.
        fragment.submitButton.setText("");
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.submitButton.setEnabled(false);
        // The Handler calls submitAddBank 400 ms later, after the loading state has been set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AddBankFragment.submitAddBank(fragment);
            }
        }, 400);
    }
}
