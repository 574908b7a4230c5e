/*
 * Validates the DTH recharge form on a click. If it passes, the button is blanked and disabled and
 * the recharge is submitted after a 400 ms delay.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class SubmitClickListener implements View.OnClickListener {
    public final DthRechargeFragment owner;

    public SubmitClickListener(DthRechargeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean canProceed;
        // Checks run in order and only the first failure is reported. They require a subscriber id
        // of at least 8 trimmed characters, a chosen operator, a non-empty amount, then a positive
        // amount.
        if (ViewUtils.trimmedLength(owner.subscriberEdit) < 8) {
            owner.showSnackbar("Please enter valid subscriber id");
            canProceed = false;
        } else if (DthRechargeFragment.selectedOperator == null) {
            owner.showSnackbar("Select operator");
            canProceed = false;
        } else if (ViewUtils.isTextEmpty(owner.amountEdit)) {
            owner.showSnackbar("Please enter amount");
            canProceed = false;
        } else {
            int amount;
            try {
                // Unparseable input such as "12a" becomes 0 and fails the positive check, just as
                // "0" does.
                amount = ViewUtils.parseInputInt(owner.amountEdit);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount > 0) {
                canProceed = true;
            } else {
                owner.showSnackbar("Please enter valid amount");
                canProceed = false;
            }
        }

        if (canProceed) {
            // Disabling the button before the delayed submit keeps a second click from sending
            // another recharge.
            owner.proceedButton.setText("");
            owner.proceedButton.setEnabled(false);
            ViewUtils.setProgressVisibility(owner.progressBar, View.VISIBLE).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DthRechargeFragment.submitRecharge(owner);
                }
            }, 400);
        }
    }
}
