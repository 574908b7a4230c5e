/*
 * Resets RaiseComplaintScreen's comment layout whenever its text changes, removing both the end
 * icon and the error message so the field looks neutral during editing. The before and after
 * callbacks do nothing.
 */
package app.dmt.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.dmt.activity.RaiseComplaintScreen;

public class FourthFieldErrorWatcher implements TextWatcher {

    public final RaiseComplaintScreen screen;

    public FourthFieldErrorWatcher(RaiseComplaintScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The end icon is cleared together with the error, so any icon set during validation
        // disappears on the first keystroke and stays gone until other code sets it again.
        screen.commentLayout.setEndIconDrawable(null);
        screen.commentLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No action needed
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // No action needed
    }
}
