/*
 * Clears the account holder error on BusinessDetailsFragment at every text change. An error set by
 * AccountNameFocusListener therefore disappears as soon as the user edits the field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ErrorClearWatcher2 implements TextWatcher {
    public final BusinessDetailsFragment form;

    public ErrorClearWatcher2(BusinessDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.accountHolderLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
