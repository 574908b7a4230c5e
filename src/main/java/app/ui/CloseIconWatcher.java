/*
 * Shows a close icon at the right end of DthTransactionFragment's searchView after an edit that
 * inserts characters, and clears its compound drawables after an edit that inserts none; the icon
 * comes from the fragment's static context.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class CloseIconWatcher implements TextWatcher {
    public final DthTransactionFragment bar;

    public CloseIconWatcher(DthTransactionFragment bar) {
        this.bar = bar;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // count counts only the characters just inserted and is never negative, so the two
        // branches cover every call. A paste of "123" gives 3 and shows the icon, and a backspace
        // gives 0 and clears it.
        if (count > 0) {
            bar.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    DthTransactionFragment.context.getResources().getDrawable(R.drawable.ic_close), null);

        } else if (count == 0) {
            bar.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }
}
