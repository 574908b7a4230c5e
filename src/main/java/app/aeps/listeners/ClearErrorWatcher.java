/*
 * Clears the complaint-type field's error on RaiseComplaintActivity whenever its text changes;
 * unlike the end-icon watchers, the field's end icon is left untouched.
 */
package app.aeps.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/**
 * Text watcher that clears the complaint type field error when text changes
 */
public class ClearErrorWatcher implements TextWatcher {
    public final RaiseComplaintActivity activity;
    
    public ClearErrorWatcher(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including text set from code such as restoring a saved selection.
        activity.complaintTypeLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
