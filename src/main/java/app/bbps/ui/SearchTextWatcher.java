/*
 * Shows or hides the clear icon at the right of the support fragment's search field as its text
 * changes, loading the icon through the static appContext.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.resources.Drawable2;

public class SearchTextWatcher implements TextWatcher {
    public final AepsSupportFragment fragment;
    public SearchTextWatcher(AepsSupportFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters just inserted, not the field's length. An insertion
        // shows the icon, and a change that inserts nothing, such as a deletion, removes it.
        if (count > 0) {
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, AepsSupportFragment.appContext.getResources().getDrawable(Drawable2.ic_close), null);
        } else if (count == 0) {
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
