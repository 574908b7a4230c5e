/*
 * Clears the address error on the personal-details fragment as soon as the user edits the watched
 * text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ClearErrorWatcher2 implements TextWatcher {
    public final PersonalDetailsFragment fragment;

    public ClearErrorWatcher2(PersonalDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * This runs on every text change, so any edit removes an error set earlier. The other two
     * callbacks do nothing.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.addressLayout.setError(null);
    }

    @Override public void afterTextChanged(Editable s) {}
}
