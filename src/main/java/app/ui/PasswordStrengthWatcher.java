/*
 * Updates the registration form's password feedback on each keystroke. It clears errors on both
 * the password and confirm layouts, evaluates the new text with PasswordStrength, and shows the
 * resulting string. The progress bar is mapped from that string: weak 25, fair 50, good 75, strong
 * 100.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.common2.PasswordStrength;

import in.evletix.R;

/**
 * TextWatcher that evaluates password strength and clears previous errors.
 * Updates strength text and progress bar based on evaluation.
 */
public class PasswordStrengthWatcher implements TextWatcher {
    public final PincodeFormFragment screen;

    public PasswordStrengthWatcher(PincodeFormFragment fragment) {
        this.screen = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        screen.passwordLayout.setError(null);
        screen.confirmPasswordLayout.setError(null);

        // Evaluate password strength
        PincodeFormFragment fragment = screen;
        if (fragment == null) throw null;
        PasswordStrength strength = PasswordStrength.evaluate(s.toString());

        fragment.passwordStrengthText.setText(strength.stringResId);

        // The switch keys on the string resource id. Any other id leaves the progress bar at its
        // previous value.
        switch (strength.stringResId) {
            case R.string.weak:
                screen.passwordProgressBar.setProgress(25);
                break;
            case R.string.fair:
                screen.passwordProgressBar.setProgress(50);
                break;
            case R.string.good:
                screen.passwordProgressBar.setProgress(75);
                break;
            case R.string.strong:
                screen.passwordProgressBar.setProgress(100);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
