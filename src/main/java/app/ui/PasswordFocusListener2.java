/*
 * Validates PincodeFormFragment's confirm password field on focus loss, using trimmed lengths and
 * the form's isPasswordMatching.
 */
package app.ui;

import android.view.View;

import app.helpers.ViewUtils;

public class PasswordFocusListener2 implements View.OnFocusChangeListener {
    public final PincodeFormFragment form;

    public PasswordFocusListener2(PincodeFormFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Fewer than 8 characters always set the length error. At 8 or more, the match is
            // checked only when the password field is non-empty; otherwise the existing error is
            // left as it was.
            if (ViewUtils.trimmedLength(form.confirmPasswordEdit) >= 8) {
                if (ViewUtils.trimmedLength(form.passwordEdit) > 0 && ViewUtils.trimmedLength(form.confirmPasswordEdit) > 0) {
                    if (form.isPasswordMatching()) {
                        form.confirmPasswordLayout.setError(null);
                    } else {
                        form.confirmPasswordLayout.setError("The password and confirm password do not match");
                    }
                }
            } else {
                form.confirmPasswordLayout.setError("This field must be at least 8 characters");
            }
        }
    }
}
