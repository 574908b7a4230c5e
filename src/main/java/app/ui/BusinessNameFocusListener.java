package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

/**
 * This focus listener class is attached to the business name input in BusinessDetailsFragment
 * and validates the business name when the input loses focus.
 */
public class BusinessNameFocusListener implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment form;

    public BusinessNameFocusListener(BusinessDetailsFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Validation only runs when focus leaves the field, so the error never flickers while the
        // user is still typing.
        if (!hasFocus) {
            // Any non-empty text passes, so the check covers presence only and accepts whitespace
            // if ViewUtils.isEmpty does not trim.
            if (!ViewUtils.isTextEmpty(form.businessNameInput))
                form.businessNameLayout.setError(null);
            else
                form.businessNameLayout.setError("Please enter valid business name");
        }
    }
}
