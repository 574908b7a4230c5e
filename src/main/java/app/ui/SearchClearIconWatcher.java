/*
 * Shows or hides a close icon at the end of TransactionHistoryFragment3's search field as its text
 * changes, using that fragment's static context to load the drawable.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class SearchClearIconWatcher implements TextWatcher {
    public final TransactionHistoryFragment3 searchFragment;

    public SearchClearIconWatcher(TransactionHistoryFragment3 searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters inserted by this edit, not the field's length, so an
        // edit that only deletes hides the icon even if text remains.
        if (count > 0) {
            searchFragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    TransactionHistoryFragment3.context.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (count == 0) {
            searchFragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
