/*
 * Clears the error on the fragment's first-name layout as soon as the watched text changes, so a
 * validation message goes away once the user edits the field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ErrorClearingWatcher2 implements TextWatcher {

    public final PersonalDetailsFragment mFragment;

    public ErrorClearingWatcher2(PersonalDetailsFragment mFragment) {
        this.mFragment = mFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Passing null removes the error message from the layout.
        mFragment.firstNameLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
