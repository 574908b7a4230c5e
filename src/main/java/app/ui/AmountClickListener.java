/*
 * Checks the amount typed on the wallet account details screen and, if it passes, starts the
 * wallet payment. The keyboard is hidden first. The amount must lie in 500..200000 and pass the
 * chargeRate test, and each rule that fails shows its own snackbar. On success the proceed button
 * is blanked and disabled, the progress bar is shown, and the payment call runs 400 ms later.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.helpers.ViewUtils;

import com.google.android.material.snackbar.Snackbar;

public class AmountClickListener implements View.OnClickListener {

    public final WalletAccountDetailsFragment owner;

    public AmountClickListener(WalletAccountDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.amountInput.getWindowToken(), 0);

        //validate the input
        boolean isValid = true;
        // A blank or non-numeric amount is treated as 0, so the range check below rejects it.
        int amount;
        try {
            amount = Integer.parseInt(owner.amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // Both bounds are inclusive: 500 and 200000 pass, while 499 and 200001 fall through to the
        // range snackbar.
        if (amount >= 500 && amount <= 200000) {
            // Passes only when amount + 10 <= chargeRate. For example, with chargeRate 1000, 991 is
            // rejected while 990 is allowed.
            if (!(amount + 10 <= owner.chargeRate)) {
                Snackbar snackbar = Snackbar.make(owner.rootLayout,
                        "The amount field should be at least Rs.10 less than the Available Balance"
                        , Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", WalletAccountDetailsFragment::noOp);
                snackbar.show();
                isValid = false;
            }
        } else {
            Snackbar snackbar = Snackbar.make(owner.rootLayout, "Amount must be 500 to 200000", Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", WalletAccountDetailsFragment::noOp);
            snackbar.show();
            isValid = false;
        }

        //submit if valid
        if (isValid) {
            // Disabling the button stops a second tap from queuing another payment while the
            // delayed call is pending.
            owner.proceedButton.setText("");
            owner.proceedButton.setEnabled(false);
            // The Runnable is posted on the value returned by setProgressVisibility, so the
            // payment starts 400 ms after the progress bar is made visible.
            ViewUtils.setProgressVisibility(owner.progressBar, View.VISIBLE).postDelayed(new Runnable() {
                @Override
                public void run() {
                    WalletAccountDetailsFragment.proceedWalletPayment(owner);
                }
            }, 400);
        }
    }

}
