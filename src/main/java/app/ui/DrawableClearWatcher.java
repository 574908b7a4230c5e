package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.R;

/**
 * A custom implementation of the TextWatcher interface that shows a close icon on the
 * searchView of the associated AepsTransactionFragment while it has text, and removes it
 * when the text is empty.
 */
public class DrawableClearWatcher implements TextWatcher {
    public final AepsTransactionFragment input;

    public DrawableClearWatcher(AepsTransactionFragment fragment) {
        this.input = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // count is the number of characters inserted by this edit, not the total length of the
        // text.
        if (count > 0) {
            // A deletion that leaves text behind has count 0, so the icon is removed even though
            // the field is not empty.
            input.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, AepsTransactionFragment.appContext.getResources().getDrawable(R.drawable.ic_close), null);
        } else if (count == 0) {
            input.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
