/*
 * Clears the business name error on BusinessDetailsFragment as soon as the watched text changes,
 * so the message disappears once the user starts correcting the field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ClearErrorWatcher implements TextWatcher {
    public final BusinessDetailsFragment form;

    public ClearErrorWatcher(BusinessDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        form.businessNameLayout.setError(null);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
