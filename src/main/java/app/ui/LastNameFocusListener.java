package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

/**
 * The listener attached to the last name input field in the PersonalDetailsFragment.
 * When the input field loses focus, it validates the last name entered by the user:
 * if it is not empty, the error of the input layout is cleared, otherwise an error
 * message asking for a valid last name is shown.
 */
public class LastNameFocusListener implements View.OnFocusChangeListener {
    public final PersonalDetailsFragment form;

    public LastNameFocusListener(PersonalDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The check runs only when the field loses focus; it clears the error when text is present
        // and sets it when the field is empty.
        if (!hasFocus) {
            if (!ViewUtils.isTextEmpty(form.lastNameEdit))
                form.lastNameLayout.setError(null);
            else
                form.lastNameLayout.setError("Please enter valid last name");
        }
    }
}
