package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that clears error messages from password and confirm password fields
 * when the user starts typing.
 */
public class ClearErrorTextWatcher implements TextWatcher {
    public final PincodeFormFragment host;

    public ClearErrorTextWatcher(PincodeFormFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the errors only; it does not re-check whether the passwords match.
        host.passwordLayout.setError(null);
        host.confirmPasswordLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
