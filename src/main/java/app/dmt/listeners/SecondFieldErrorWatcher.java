/*
 * Clears the error on RaiseComplaintScreen's issue type layout whenever its text changes, so a
 * validation message disappears as soon as the user edits. Only onTextChanged does anything.
 */
package app.dmt.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class SecondFieldErrorWatcher implements TextWatcher {

    public final RaiseComplaintScreen screen;

    public SecondFieldErrorWatcher(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No action needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, even when no error is showing.
        screen.issueTypeLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No action needed
    }
}
