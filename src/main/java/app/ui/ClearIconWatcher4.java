/*
 * Shows a close icon at the right end of SupportReportFragment's search field after an edit that
 * inserts characters, and removes all compound drawables after an edit that inserts none; the
 * drawable is loaded through the fragment's static context.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher4 implements TextWatcher {
    public final SupportReportFragment bar;

    public ClearIconWatcher4(SupportReportFragment bar) {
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
        // count is the number of characters this edit inserted, not the field's length, and it is
        // never negative. Typing "a" gives 1 and shows the icon, while any pure deletion gives 0
        // and clears it, whatever text remains.
        if (count > 0) {
            bar.editTextSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    SupportReportFragment.context.getResources().getDrawable(R.drawable.ic_close), null);

        } else if (count == 0) {
            bar.editTextSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }
}
