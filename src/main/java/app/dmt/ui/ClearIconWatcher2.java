/*
 * Toggles a close icon at the right end of TransactionHistoryFragment's searchView as its text
 * changes.
 */
package app.dmt.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.dmt.resources.DrawableRes;

public class ClearIconWatcher2 implements TextWatcher {
    public final TransactionHistoryFragment owner;

    public ClearIconWatcher2(TransactionHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // count is the number of characters this change inserted, not the text length: typing one
        // character gives 1 and shows the icon, while a deletion gives 0 and removes all compound
        // drawables.
        if (count > 0) {
            this.owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, TransactionHistoryFragment.appContext.getResources().getDrawable(DrawableRes.ic_close), null);
        }
        else if (count == 0) {
            this.owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
