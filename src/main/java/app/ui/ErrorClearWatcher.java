package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * ErrorClearWatcher is a custom implementation of the TextWatcher interface
 * used to clear the error of the address input of the BusinessDetailsFragment
 * when the text changes.
 */
public class ErrorClearWatcher implements TextWatcher {
    public final BusinessDetailsFragment form;

    public ErrorClearWatcher(BusinessDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit clears the address error, including deletions that leave the field empty;
        // validation must run again elsewhere.
        form.addressLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
