/*
 * Passes each change of the search text to the filter of the sheet's adapter. sheet.adapter is
 * read on every keystroke, so once ShowListRunnable2 swaps the adapter, filtering goes to the new
 * one. Filter errors are only printed.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher3 implements TextWatcher {
    public final DistrictBottomSheet sheet;

    public SearchTextWatcher3(DistrictBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            sheet.adapter.getFilter().filter(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
