/*
 * Checks the first-name field in PersonalDetailsFragment when it loses focus, clearing the layout
 * error if the field has text and setting it otherwise.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class NameFocusValidator implements View.OnFocusChangeListener {
    public final PersonalDetailsFragment nameFragment;

    public NameFocusValidator(PersonalDetailsFragment nameFragment) {
        this.nameFragment = nameFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!ViewUtils.isTextEmpty(nameFragment.firstNameEdit)) {
                nameFragment.firstNameLayout.setError(null);
            } else {
                nameFragment.firstNameLayout.setError("Please enter valid first name");
            }
        }
    }
}
