/*
 * Text watcher for the PAN field. On every change it clears the PAN error and sets the owner's
 * panAvailable flag to whether the trimmed text passes isValidPan. It does not show an error
 * itself.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.common2.ValidationUtils;
import app.helpers.ViewUtils;

public class ValidationTextWatcher implements TextWatcher {
    public final BusinessDetailsFragment owner;

    public ValidationTextWatcher(BusinessDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.panLayout.setError(null);


        // Any edit that makes the PAN invalid turns the flag off at once. A later valid edit turns
        // it back on.
        if (!ValidationUtils.isValidPan(ViewUtils.getTrimmedText(owner.panInput))) {
            //PAN is invalid
            owner.panAvailable = false;
        } else {
            owner.panAvailable = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
