/*
 * Whenever the amount text changes, resets the form's cash-withdrawal flag and removes the amount
 * field's end icon and error, so feedback given for the old value is not left showing.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class AmountErrorWatcher implements TextWatcher {
    public final AepsMainFragment form;
    public AmountErrorWatcher(AepsMainFragment form) {
        this.form = form;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* added to implement */
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        form.cashWithdrawalChecked = false;
        form.amountLayout.setEndIconDrawable(null);
        form.amountLayout.setError(null);
    }
    @Override
    public void afterTextChanged(Editable editable) {
        /* added to implement */
    }
}
