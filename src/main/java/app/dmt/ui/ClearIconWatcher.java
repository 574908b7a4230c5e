/*
 * Toggles a close icon at the end of SupportReportsFragment's search field as the field's text
 * changes.
 */
package app.dmt.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.dmt.resources.DrawableRes;

public class ClearIconWatcher implements TextWatcher {
    public final SupportReportsFragment f;

    public ClearIconWatcher(SupportReportsFragment f) {

        this.f = f;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters this edit inserted, not the text length, so any
        // deletion (count 0) hides the icon even when text remains.
        if (count > 0) {
            f.mTxtAEPSSearchView.setCompoundDrawablesWithIntrinsicBounds(null, null, SupportReportsFragment.appContext.getResources().getDrawable(DrawableRes.ic_close), null);
        } else if (count == 0) {
            f.mTxtAEPSSearchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
