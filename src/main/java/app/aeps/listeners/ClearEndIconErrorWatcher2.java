/*
 * Clears the comments field's end icon and error message on RaiseComplaintActivity whenever its
 * text changes, so an earlier validation mark disappears as soon as the user edits.
 */
package app.aeps.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.app.aeps.activity.RaiseComplaintActivity;

/**
 * Text watcher that clears the comments field end icon and error when text changes
 */
public class ClearEndIconErrorWatcher2 implements TextWatcher {
    public final RaiseComplaintActivity activity;
    
    public ClearEndIconErrorWatcher2(RaiseComplaintActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every change, including deletions; the other callbacks do nothing.
        activity.commentsLayout.setEndIconDrawable(null);
        activity.commentsLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
