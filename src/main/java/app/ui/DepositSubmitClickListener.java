/*
 * Validates the offline deposit request form on Submit and, when all fields are acceptable, starts
 * the submission after a short delay. The checks run in order: bank, mode, amount present, amount
 * positive, date and remark. Only the first failure shows a snackbar. On success the button is
 * blanked and disabled, the progress bar is shown, and OfflineRequestFragment.submitDeposit runs
 * 400 ms later. Nothing in this listener enables the button again.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

/**
 * ClickListener for the Submit Request button in OfflineRequestFragment.
 * Validates bank, mode, amount, date, and remark, then submits deposit request.
 */
public class DepositSubmitClickListener implements View.OnClickListener {

    public final OfflineRequestFragment host;

    public DepositSubmitClickListener(OfflineRequestFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean allValid = true;

        // requestModel is the chosen bank entry, which PlanSelectionCallback stores when a row of
        // the bank sheet is tapped.
        if (host.requestModel == null) {
            host.showSnackbar("Please select bank");
            allValid = false;
        } else if (host.accountModel == null) {
            host.showSnackbar("Please select deposit mode");
            allValid = false;
        } else if (ViewUtils.isTextEmpty(host.amountEdit)) {
            host.showSnackbar("Please enter amount");
            allValid = false;
        } else if (ViewUtils.parseInputInt(host.amountEdit) <= 0) {
            host.showSnackbar("Please enter valid amount");
            allValid = false;
        } else if (ViewUtils.isTextEmpty(host.dateTimeEdit)) {
            host.showSnackbar("Please select date");
            allValid = false;
        } else if (ViewUtils.isTextEmpty(host.remarkEdit)) {
            host.showSnackbar("Please enter remark");
            allValid = false;
        }

        if (allValid) {
            host.proceedButton.setText("");
            host.proceedButton.setEnabled(false);
            ViewUtils.setProgressVisibility(host.progressBar, 0).postDelayed(new Runnable() {
                @Override
                public void run() {
                    OfflineRequestFragment.submitDeposit(host);
                }
            }, 400L);
        }
    }
}
