/*
 * Clears the form's bank-selected flag, along with the mobile field's end icon and error, on each
 * edit of the mobile number. This removes feedback from an earlier check while the user types.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class MobileErrorWatcher implements TextWatcher {
    public final AepsMainFragment form;
    public MobileErrorWatcher(AepsMainFragment form) {
        this.form = form;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        /* added to implement */
    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        form.bankSelectedFlag = false;
        form.contactLayout.setEndIconDrawable(null);
        form.contactLayout.setError(null);
    }
    @Override
    public void afterTextChanged(Editable editable) {
        /* added to implement */
    }

}
