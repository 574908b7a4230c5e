/*
 * Filters the circle bottom sheet's adapter by the current search text on every change; exceptions
 * from the filter are printed and ignored.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchFilterWatcher implements TextWatcher{
    public final CircleBottomSheetFragment host;

    public SearchFilterWatcher(CircleBottomSheetFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        try {
            // A fresh CircleFilter inner instance of the adapter is created for each change.
            host.adapter.new CircleFilter().filter(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }
}
