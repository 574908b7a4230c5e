/*
 * Toggles a close icon at the end of the transaction search field as its text changes.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher6 implements TextWatcher {

    public final TransactionHistoryFragment fragment;

    public ClearIconWatcher6(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // i3 is the number of characters just inserted, not the field's length. So typing shows
        // the icon, and a pure deletion removes it even when text remains.
        if (i3 > 0)
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, TransactionHistoryFragment.context.getResources().getDrawable(R.drawable.ic_close), null);
        else if (i3 == 0)
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
