/*
 * Resets RaiseComplaintScreen's transaction id layout whenever its text changes, clearing both the
 * end icon and the error message so a failed validation is no longer shown during editing. The
 * before and after callbacks do nothing.
 */
package app.dmt.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class ThirdFieldErrorWatcher implements TextWatcher {

    public final RaiseComplaintScreen screen;

    public ThirdFieldErrorWatcher(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // No action needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both are cleared together, so the field has no icon until other code sets one again.
        screen.transactionIdLayout.setEndIconDrawable(null);
        screen.transactionIdLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // No action needed
    }
}
