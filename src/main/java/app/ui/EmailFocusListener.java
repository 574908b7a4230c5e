/*
 * Validates the trimmed email when the field loses focus. A valid address clears the layout error
 * and starts the fragment's availability check. An invalid one sets an error message. Gaining
 * focus does nothing.
 */
package app.ui;

import android.view.View;

import app.common2.ValidationUtils;

public class EmailFocusListener implements View.OnFocusChangeListener {
    public final PincodeFormFragment form;

    public EmailFocusListener(PincodeFormFragment form) {
        this.form = form;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (ValidationUtils.isValidEmail(form.emailEdit.getText().toString().trim())) {
                form.emailLayout.setError(null);
                PincodeFormFragment.checkEmailAvailability(form);
            } else {
                form.emailLayout.setError("Please enter valid email address");
            }
        }
    }
}
