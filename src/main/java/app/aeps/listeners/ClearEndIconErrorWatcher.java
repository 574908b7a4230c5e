/*
 * Clears the transaction-ID field's end icon and error message on RaiseComplaintActivity whenever
 * its text changes, so an earlier validation mark disappears as soon as the user edits.
 */
package app.aeps.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/**
 * Text watcher that clears the transaction ID field end icon and error when text changes
 */
public class ClearEndIconErrorWatcher implements TextWatcher {
    public final RaiseComplaintActivity activity;
    
    public ClearEndIconErrorWatcher(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, including deletions; the two other callbacks are left empty.
        activity.transactionIdLayout.setEndIconDrawable(null);
        activity.transactionIdLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
