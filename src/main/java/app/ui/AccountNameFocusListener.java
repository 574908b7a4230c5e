/*
 * Validates the account holder field of BusinessDetailsFragment when it loses focus. An empty
 * field sets an error on its layout, and any other text clears it; ErrorClearWatcher2 also clears
 * that error on every edit.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class AccountNameFocusListener implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment form;

    public AccountNameFocusListener(BusinessDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!ViewUtils.isTextEmpty(form.accountHolderInput)) {
                form.accountHolderLayout.setError(null);
            } else {
                form.accountHolderLayout.setError("Please enter valid account holder name");
            }
        }
    }
}
