/*
 * Clears the error on RaiseComplaintScreen's complaint type layout as soon as its text changes, so
 * a validation message disappears while the user edits. Only onTextChanged does anything.
 */
package app.dmt.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class FirstFieldErrorWatcher implements TextWatcher {

    public final RaiseComplaintScreen screen;

    public FirstFieldErrorWatcher(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // No action needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, even when no error is showing.
        screen.complaintTypeLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No action needed
    }
}
