/*
 * Keeps the search field's end icon in step with its text for BbpsTransactionFragment, which
 * treats a tap on that icon as clearing the search.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.resources.Drawable2;

public class SearchTextWatcher2 implements TextWatcher {
    public final BbpsTransactionFragment parentFragment;

    public SearchTextWatcher2(BbpsTransactionFragment fragment) {
        this.parentFragment = fragment;
    }

    /**
     * Only onTextChanged acts; TextWatcher requires the other two callbacks.
     */
    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is shown while the field holds any text
        if (s.length() > 0) {
            parentFragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, BbpsTransactionFragment.appContext.getResources().getDrawable(Drawable2.ic_close), null);
        } else {
            // With no end drawable, the fragment's touch listener ignores taps, because it checks
            // that drawable for null first.
            parentFragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
