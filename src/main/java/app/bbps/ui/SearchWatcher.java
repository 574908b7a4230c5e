/*
 * Filters the operator sheet's list with the full search text on each change. The adapter is read
 * from the sheet every time, so filtering follows the adapter that SearchDelayTask installs.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchWatcher implements TextWatcher {

    public final OperatorSheet screen;

    public SearchWatcher(OperatorSheet operatorSheet) {
        this.screen = operatorSheet;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            screen.adapter.getFilter().filter(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
