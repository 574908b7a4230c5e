/*
 * Validates the mobile recharge form. If it passes, the listener puts the recharge button into a
 * busy state and calls MobileRechargeFragment.makeRecharge after a 400 ms delay. The checks run in
 * a fixed order and stop at the first failure, so each tap shows at most one snackbar message.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import app.common2.ValidationUtils;

public class RechargeSubmitClickListener implements View.OnClickListener {
    public final MobileRechargeFragment owner;

    public RechargeSubmitClickListener(MobileRechargeFragment mobileRechargeFragment) {
        owner = mobileRechargeFragment;
    }

    /**
     * Text that does not parse as an int becomes 0, which the caller treats as invalid; for
     * example, "10.5", "abc" or a value beyond Integer.MAX_VALUE all give 0.
     */
    private static int parseAmount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        boolean valid = true;
        if (!ValidationUtils.isValidMobile(owner.etMobile.getText().toString().trim())) {
            owner.showSnackbar("Please enter valid mobile");
            valid = false;
        } else if (MobileRechargeFragment.selectedOperator == null) {
            owner.showSnackbar("Select operator");
            valid = false;
        } else if (MobileRechargeFragment.selectedCircle == null) {
            owner.showSnackbar("Select circle");
            valid = false;
        } else if (owner.etAmount.getText().toString().trim().isEmpty()) {
            owner.showSnackbar("Please enter amount");
            valid = false;
        } else if (parseAmount(owner.etAmount.getText().toString().trim()) <= 0) {
            owner.showSnackbar("Please enter valid amount");
            valid = false;
        }

        if (valid) {
            owner.btnRecharge.setText("");
            owner.btnRecharge.setEnabled(false);
            owner.progressBar.setVisibility(View.VISIBLE);
            // The button is disabled at once, so further taps during the 400 ms wait start no
            // second recharge.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobileRechargeFragment.makeRecharge(owner);
                }
            }, 400);
        }
    }
}
