/*
 * Clears the issue-type field's error on RaiseComplaintActivity whenever its text changes; unlike
 * the end-icon watchers, the field's end icon is left untouched.
 */
package app.aeps.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/**
 * Text watcher that clears the issue type field error when text changes
 */
public class ClearErrorWatcher2 implements TextWatcher {
    public final RaiseComplaintActivity activity;
    
    public ClearErrorWatcher2(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every change, including text set from code rather than typed by the user.
        activity.issueTypeLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
