package app.dmt.listeners;

import androidx.appcompat.widget.SearchView;

import app.ui.adapter.BankAdapter;

import in.evletix.app.dmt.activity.BankListScreen;

/**
 * Forwards search text typed on the bank list screen to the adapter's filter.
 */
public class BankSearchListener implements SearchView.m {

    public final BankListScreen screen;

    public BankSearchListener(BankListScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean b(String query) {
        return false;
    }

    @Override
    public boolean a(String newText) {
        try {
            BankAdapter adapter = screen.adapter;
            // Throwing here routes a missing adapter (list not loaded yet) into the catch block,
            // so typing before data arrives is ignored.
            if (adapter == null) throw null;
            new BankAdapter.BankFilter(adapter).filter(newText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
