package app.callback;

import androidx.appcompat.widget.SearchView;

import in.evletix.activity.WalletListScreen;

/**
 * Filters the wallet picker's list when a search is submitted.
 */
public class WalletSearchListener implements SearchView.OnQueryTextListener {
    private final WalletListScreen screen;

    public WalletSearchListener(WalletListScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        screen.walletAdapter.filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
