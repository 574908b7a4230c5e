/*
 * Checks the address field when it loses focus. The layout error is cleared once the trimmed text
 * is longer than ten characters, and set otherwise.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class AddressFocusListener2 implements View.OnFocusChangeListener {

    public final PersonalDetailsFragment fragment;

    public AddressFocusListener2(PersonalDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // The test is strictly greater than 10, so an address of exactly ten trimmed
            // characters still gets the error.
            if (ViewUtils.trimmedLength(fragment.addressEdit) > 10) {
                fragment.addressLayout.setError(null);
            } else {
                fragment.addressLayout.setError("Please enter valid address");
            }
        }
    }
}
