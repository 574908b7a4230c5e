/*
 * Filters the operator sheet's biller list as the search text changes, passing the whole current
 * text to the adapter's Filter on every change.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class OperatorSearchWatcher implements TextWatcher {
    public final OperatorBottomSheet sheet;
    public OperatorSearchWatcher(OperatorBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // The adapter is read from the sheet each time, and any filter failure is printed and
            // ignored.
            sheet.adapter.getFilter().filter(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
