/*
 * Shows or hides a close icon at the end of the owning sheet's search field as its text is edited.
 * The field and the context used to load the icon both come from the WalletBankAccountSheet passed
 * in, and only onTextChanged does any work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher3 implements TextWatcher {
    public final WalletBankAccountSheet owner;

    public ClearIconWatcher3(WalletBankAccountSheet bankAccountBottomSheet) {
        this.owner = bankAccountBottomSheet;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // count is the number of characters inserted by this edit, not the field's length. Typing
        // one letter gives count 1 and shows the icon. Deleting one letter from "abc" gives count
        // 0 and hides it, even though "ab" remains.
        if (count > 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, owner.context.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (count == 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
