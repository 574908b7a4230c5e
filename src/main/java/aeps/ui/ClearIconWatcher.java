/*
 * Shows a close icon at the end of the transactions search field while text is being typed, and
 * removes it when an edit inserts nothing. The drawable is resolved through the transactions
 * fragment's static context.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.res.Drawables;

public class ClearIconWatcher implements TextWatcher {
    public final AepsTransactionsFragment holder;
    public ClearIconWatcher(AepsTransactionsFragment holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // can be empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // count is the number of characters just inserted, so a deletion hides the icon even if
        // some text remains in the field.
        if (count > 0) {
            holder.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, AepsTransactionsFragment.context.getResources().getDrawable(Drawables.ic_close), null);
        } else if (count == 0) {
            holder.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // can be empty
    }
}
