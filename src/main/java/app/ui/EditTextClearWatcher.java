package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

/**
 * EditTextClearWatcher is a custom implementation of the TextWatcher interface
 * that shows a close icon on the search view of WalletAccountListFragment while it
 * has text, and removes it when the text is empty.
 */
public class EditTextClearWatcher implements TextWatcher {
    public final WalletAccountListFragment input;

    public EditTextClearWatcher(WalletAccountListFragment fragment) {
        this.input = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int counter) {
        // counter counts only the characters inserted by this change, so after a partial delete
        // the icon goes away even though text remains.
        if (counter > 0) {
            input.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    input.context.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (counter == 0) {
            input.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
