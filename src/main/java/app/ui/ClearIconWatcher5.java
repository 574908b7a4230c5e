/*
 * Shows a close icon at the right end of WithdrawHistoryFragment's search box while text is
 * inserted, and removes it on deletions. It reads the static appContext, which must be set.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

public class ClearIconWatcher5 implements TextWatcher {
    public final WithdrawHistoryFragment search;

    public ClearIconWatcher5(WithdrawHistoryFragment search) {
        this.search = search;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters this change inserted, not the text length. Deleting
        // one letter of "abc" gives count 0 and hides the icon even though "ab" remains.
        if(count > 0) {
            search.searchEdit.setCompoundDrawablesWithIntrinsicBounds(null,null, WithdrawHistoryFragment.appContext.getResources().getDrawable(R.drawable.ic_close),null);
        }else if(count == 0){
            search.searchEdit.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
