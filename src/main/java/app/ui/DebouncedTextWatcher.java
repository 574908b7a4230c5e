/*
 * Debounces the mobile-number availability check. Each edit clears the availability flag and the
 * layout's icon and error, and cancels the pending timer. afterTextChanged then starts a fresh
 * Timer that, 600 ms later, calls PincodeFormFragment.checkMobileAvailability only if the trimmed
 * number is exactly ten characters.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DebouncedTextWatcher implements TextWatcher {
    public Timer timer;
    public final PincodeFormFragment owner;

    public DebouncedTextWatcher(PincodeFormFragment pincodeFormFragment) {
        this.owner = pincodeFormFragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.owner.mobileAvailable = false;
        this.owner.mobileLayout.setEndIconDrawable(null);
        this.owner.mobileLayout.setError(null);
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        this.timer = new Timer();
        // The task runs on the Timer's own background thread, not the UI thread, and the next
        // keystroke cancels it before it fires.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ViewUtils.trimmedLength(DebouncedTextWatcher.this.owner.mobileEdit) == 10) {
                    PincodeFormFragment.checkMobileAvailability(DebouncedTextWatcher.this.owner);
                }
            }
        }, 600);
    }
}
