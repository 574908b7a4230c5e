/*
 * Passes each change of the search text to the filter of the sheet's current adapter, narrowing
 * the list as the user types.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.bbps.adapter.TypeListAdapter;

public class BillerSearchWatcher implements TextWatcher {
    public final OperatorBottomSheet2 sheet;

    public BillerSearchWatcher(OperatorBottomSheet2 operatorBottomSheet2) {
        this.sheet = operatorBottomSheet2;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        try {
            // The field is read on every change, so the adapter swapped in by ShowListRunnable3 is
            // the one filtered.
            TypeListAdapter typeListAdapter = this.sheet.adapter;
            typeListAdapter.getFilter().filter(charSequence.toString());
        } catch (Exception exc) {
            // Errors from filtering are only logged.
            exc.printStackTrace();
        }
    }
}
