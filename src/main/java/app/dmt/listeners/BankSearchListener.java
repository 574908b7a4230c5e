/*
 * Filters the bank list as the user types in a SearchView. Each query change goes to the filter of
 * BankListScreen's current adapter, which BankListCallback replaces on each successful load.
 */
package app.dmt.listeners;

import androidx.appcompat.widget.SearchView;

import app.ui.adapter.BankAdapter;

import in.evletix.app.dmt.activity.BankListScreen;

public class BankSearchListener implements SearchView.OnQueryTextListener {

    public final BankListScreen screen;

    public BankSearchListener(BankListScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView apply its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            BankAdapter adapter = screen.adapter;
            // throw null raises a NullPointerException that the catch below swallows, so typing
            // before the list has loaded does nothing.
            if (adapter == null) throw null;
            adapter.getFilter().filter(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
