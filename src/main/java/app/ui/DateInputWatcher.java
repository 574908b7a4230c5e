package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Auto-formats an MM/YY expiry on the static CardPaymentFragment.expiryField. The constructor
 * argument is ignored.
 */
public class DateInputWatcher implements TextWatcher {

    public DateInputWatcher(CardPaymentFragment form) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CardPaymentFragment.expiryField.setError(null);
        // Typing the second digit with no slash present appends one, so "12" becomes "12/". The
        // cursor is moved on a later post because setText resets it.
        if (start == 1 && start + count == 2 && !s.toString().contains("/")) {
            CardPaymentFragment.expiryField.setText(s.toString() + "/");
            CardPaymentFragment.expiryField.post(new Runnable() {
                @Override
                public void run() {
                    CardPaymentFragment.expiryField.setSelection(CardPaymentFragment.expiryField.getText().length());
                }
            });
        } else if (start == 3 && start - before == 2 && s.toString().contains("/")) {
            CardPaymentFragment.expiryField.setText(s.toString().replace("/", ""));
            CardPaymentFragment.expiryField.post(new Runnable() {
                @Override
                public void run() {
                    CardPaymentFragment.expiryField.setSelection(CardPaymentFragment.expiryField.getText().length());
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
