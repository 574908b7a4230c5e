/*
 * Validates the business account number when its field loses focus, setting an error on the
 * surrounding layout for fewer than 9 trimmed characters and clearing it otherwise.
 */
package app.ui;

import android.view.View;

public class AccountNumberFocusListener implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment owner;

    public AccountNumberFocusListener(BusinessDetailsFragment activity) {
        owner = activity;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only the focus-lost case (b false) is handled, so an error stays visible while the user
        // edits until focus leaves the field again.
        if (!b) {
            int accountNumberLength = owner.accountNumberInput.getText().toString().trim().length();
            if (accountNumberLength < 9) {
                owner.accountNumberLayout.setError("Please enter valid account number");
            } else {
                owner.accountNumberLayout.setError(null);
            }
        }
    }
}
