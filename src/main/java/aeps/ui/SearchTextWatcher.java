/*
 * Shows or hides the close icon at the end of the fragment's search field as its text changes;
 * AepsSupportFragment's touch handler treats taps on that icon as clearing the search.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.aeps.module.core.R;

public class SearchTextWatcher implements TextWatcher {

    public final AepsSupportFragment fragment;

    public SearchTextWatcher(AepsSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    /**
     * count is the number of characters inserted by this change, so any deletion hides the icon
     * even when text remains, e.g. removing the second letter of "ab".
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // show the clear icon while characters are being entered
        if (count > 0)
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AepsSupportFragment.appContext.getResources().getDrawable(R.drawable.ic_close), null);
        else if (count == 0)
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
