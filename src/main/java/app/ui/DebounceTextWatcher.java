/*
 * Debounces the email availability check on PincodeFormFragment. Each edit marks the email
 * unavailable, clears the end icon and error, and cancels any pending timer. After the edit, a new
 * Timer waits 600 ms. It then calls checkEmailAvailability only if the address is valid and longer
 * than five characters after trimming.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

import app.common2.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DebounceTextWatcher implements TextWatcher {
    public final PincodeFormFragment screen;
    public DebounceTextWatcher(PincodeFormFragment screen) {
        this.screen = screen;
    }
    public Timer debounceTimer;

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        debounceTimer = new Timer();
        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                String mail = screen.emailEdit.getText().toString().trim();
                boolean valid = ValidationUtils.isValidEmail(mail);
                int length = ViewUtils.trimmedLength(screen.emailEdit);
                // The address must be at least six trimmed characters long and also pass the
                // format check.
                if (valid && length > 5) {
                    PincodeFormFragment.checkEmailAvailability(screen);
                }
            }
        }, 600);
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        // Any edit drops the earlier check's result, icon and error before the new wait starts.
        screen.emailAvailable = false;
        screen.emailLayout.setEndIconDrawable(null);
        screen.emailLayout.setError(null);
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
    }
}
