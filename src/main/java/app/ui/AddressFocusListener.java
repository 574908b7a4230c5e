/*
 * Checks the business address when the field loses focus, and sets or clears an error on the
 * fragment's address layout.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class AddressFocusListener implements View.OnFocusChangeListener {
    public final BusinessDetailsFragment fragment;

    public AddressFocusListener(BusinessDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The check runs only on focus loss, so no error appears while the user is still typing.
        if (hasFocus) return;

        // A trimmed length of 4 or more passes. For example, "12 " trims to length 2 and gets the
        // error.
        if (ViewUtils.trimmedLength(fragment.addressInput) > 3) {
            fragment.addressLayout.setError(null);
        } else {
            fragment.addressLayout.setError("Please enter valid address");
        }
    }
}
