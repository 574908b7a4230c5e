package app.callback;

import android.view.View;

import app.adapter.FilterableWalletAdapter;

import in.evletix.activity.WalletListScreen;

/**
 * Swaps the wallet picker's shimmer for the list of wallets.
 */
public class WalletListSetupRunnable implements Runnable {
    private final WalletListScreen screen;

    public WalletListSetupRunnable(WalletListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        if (screen.shimmerLayout.isShimmerStarted()) {
            screen.shimmerLayout.stopShimmer();
            screen.shimmerLayout.setVisibility(View.GONE);
            screen.recyclerView.setVisibility(View.VISIBLE);
        }
        screen.walletAdapter = new FilterableWalletAdapter(screen.context, screen.walletList);
        screen.recyclerView.setAdapter(screen.walletAdapter);
    }
}
