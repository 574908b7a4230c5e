/*
 * A Runnable that calls the static WalletAccountListFragment.fetchAccounts on the fragment it was
 * built with, so the fetch can be posted or delayed.
 */
package app.ui;

public class DelayedActionRunnable2 implements Runnable {
    public final WalletAccountListFragment owner;

    public DelayedActionRunnable2(WalletAccountListFragment walletAccountListFragment) {
        this.owner = walletAccountListFragment;
    }

    @Override
    public void run() {
        WalletAccountListFragment.fetchAccounts(this.owner);
    }
}
