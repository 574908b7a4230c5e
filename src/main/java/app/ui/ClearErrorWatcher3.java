/*
 * Clears the error on the host's account number layout on every text change, so a validation
 * message disappears as soon as the user edits the field; the other two callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ClearErrorWatcher3 implements TextWatcher {
    public final BusinessDetailsFragment host;

    public ClearErrorWatcher3(BusinessDetailsFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        host.accountNumberLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
