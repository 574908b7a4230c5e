/*
 * Filters the operator sheet's list on every text change by running a fresh ItemFilter over the
 * adapter with the current search text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.adapter.FilterableAdapter;

/**
 * TextWatcher that filters the operator list as the user types in the search field.
 */
public class FilterTextWatcher implements TextWatcher {
    public final OperatorSheet host;

    public FilterTextWatcher(OperatorSheet sheet) {
        this.host = sheet;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            FilterableAdapter adapter = host.operatorAdapter;
            if (adapter == null) {
                // Throwing null raises a NullPointerException, which the catch below prints.
                // Typing before the adapter exists therefore filters nothing.
                throw null;
            } else {
                // A new filter is built per keystroke, so no filter state carries over between
                // inputs.
                FilterableAdapter.ItemFilter filter = new FilterableAdapter.ItemFilter(adapter);
                filter.filter(s.toString());
                Log.e(OperatorSheet.TAG, "onTextChanged: " + s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
