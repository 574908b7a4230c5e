/*
 * Filters the bank list as the user types in a SearchView, running a new BankFilter against the
 * activity's current bankAdapter on every change.
 */
package app.aeps.listeners;

import androidx.appcompat.widget.SearchView;

import aeps.ui.adapter.BankFilter;

import in.evletix.app.aeps.activity.BankListActivity;

/**
 * Listener for bank search functionality
 */
public class BankSearchListener implements SearchView.OnQueryTextListener {
    public final BankListActivity activity;
    
    public BankSearchListener(BankListActivity activity) {
        this.activity = activity;
    }
    
    // Filters the bank list by the query text
    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // Reads bankAdapter at call time, so filtering follows whichever adapter
            // BankListResponseHandler last installed.
            BankFilter bankFilter = new BankFilter(activity.bankAdapter);
            bankFilter.filter(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing extra; filtering already happened on each text change.
        return false;
    }
}
