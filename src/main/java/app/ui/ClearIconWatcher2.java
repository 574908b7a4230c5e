/*
 * Shows a close icon at the end of DthSupportFragment's search field while an edit inserts text,
 * and removes it otherwise.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher2 implements TextWatcher {
    public final DthSupportFragment owner;

    public ClearIconWatcher2(DthSupportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters this edit inserted, not the field's length. Any
        // insertion shows the icon, and an edit that only deletes hides it.
        if (count > 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, DthSupportFragment.context.getResources().getDrawable(R.drawable.ic_close), null);

        } else if (count == 0) {
            owner.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
