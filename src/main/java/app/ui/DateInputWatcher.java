/*
 * Inserts or removes the slash of an MM/YY expiry while the user types in the fragment's
 * expiryField, and clears that field's error on every change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Auto-formats an MM/YY expiry on the given fragment's expiryField.
 */
public class DateInputWatcher implements TextWatcher {
    public final CardPaymentFragment form;

    public DateInputWatcher(CardPaymentFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.expiryField.setError(null);
        // One character typed at index 1 completes the month. Typing 1 then 2 gives start 1, count
        // 1 and text 12, which becomes 12/. The setText call fires this method again with start 0,
        // so neither branch runs a second time.
        if (start == 1 && start + count == 2 && !s.toString().contains("/")) {
            form.expiryField.setText(s.toString() + "/");
            // The cursor move is posted so it runs after the new text is in place.
            form.expiryField.post(new Runnable() {
                @Override
                public void run() {
                    form.expiryField.setSelection(form.expiryField.getText().length());
                }
            });
        } else if (start == 3 && start - before == 2 && s.toString().contains("/")) {
            // Deleting the single character at index 3, the one after the slash, also removes the
            // slash. Deleting the 3 from 12/3 arrives as 12/ with start 3 and before 1, and the
            // text becomes 12.
            form.expiryField.setText(s.toString().replace("/", ""));
            form.expiryField.post(new Runnable() {
                @Override
                public void run() {
                    form.expiryField.setSelection(form.expiryField.getText().length());
                }
            });
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
