/*
 * Any edit to the GST field clears its error. While the field has text, gstAvailable is set to
 * false, so a changed number counts as unchecked until GstFocusListener validates it on blur; an
 * empty field sets gstAvailable to true.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.helpers.ViewUtils;

public class GstTextWatcher implements TextWatcher {

    public final BusinessDetailsFragment fragment;

    public GstTextWatcher(BusinessDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.gstLayout.setError(null);
        if (!ViewUtils.isTextEmpty(fragment.gstInput)) {
            // Every keystroke voids any earlier positive availability result for the previous
            // text.
            fragment.gstAvailable = false;

        } else {
            fragment.gstAvailable = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
