/*
 * Validates the password pair of a PincodeFormFragment whenever the watched field loses focus. It
 * sets or clears errors on the form's two TextInputLayouts based on trimmed lengths and
 * form.isPasswordMatching.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class PasswordFocusListener implements View.OnFocusChangeListener {
    public final PincodeFormFragment form;

    public PasswordFocusListener(PincodeFormFragment o) {
        this.form = o;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Nothing is checked while the field gains focus, only when it loses it.
        if (!hasFocus) {
            if (ViewUtils.trimmedLength(form.passwordEdit) >= 8) {
                // The comparison runs only once both fields have at least 8 trimmed characters.
                // For example, a 10-character password with a 5-character confirmation skips it
                // and only clears the password error, leaving the confirm error as it was.
                if (ViewUtils.trimmedLength(form.passwordEdit) >= 8 && ViewUtils.trimmedLength(form.confirmPasswordEdit) >= 8) {
                    if (form.isPasswordMatching()) {
                        form.passwordLayout.setError(null);
                        form.confirmPasswordLayout.setError(null);
                    } else {
                        form.confirmPasswordLayout.setError("The password and confirm password do not match");
                    }
                } else {
                    form.passwordLayout.setError(null);
                }
            } else {
                // Lengths under 8 set this error and leave the confirm field's error unchanged.
                form.passwordLayout.setError("This field must be at least 8 characters");
            }
        }
    }
}
