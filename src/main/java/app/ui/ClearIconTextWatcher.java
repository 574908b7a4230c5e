/*
 * Shows or removes a close icon at the right end of the owning fragment's search field as its text
 * changes.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconTextWatcher implements TextWatcher {
    public final TransactionHistoryFragment2 owner;

    public ClearIconTextWatcher(TransactionHistoryFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int textLength) {
        // textLength is onTextChanged's count argument, which is the number of characters just
        // inserted, not the field's length. Typing one character gives 1 and shows ic_close, while
        // a deletion gives 0 and clears every compound drawable.
        if (textLength > 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, TransactionHistoryFragment2.context.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (textLength == 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
