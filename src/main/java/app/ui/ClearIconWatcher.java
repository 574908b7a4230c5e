/*
 * Shows a close icon at the end of the AepsSupportFragment search field when an edit inserts
 * characters, and removes it otherwise.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher implements TextWatcher {
    public final AepsSupportFragment fragment;

    public ClearIconWatcher(AepsSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // count is the number of characters inserted by this edit, not the field length, so any
        // deletion gives 0 and hides the icon even if text remains.
        if (count > 0) {
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, AepsSupportFragment.appContext.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (count == 0) {
            fragment.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
