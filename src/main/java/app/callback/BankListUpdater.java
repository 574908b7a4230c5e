/*
 * A Runnable that ends the loading shimmer and binds a new BankListAdapter over the screen's
 * current bankList. bankList must therefore be filled before it runs, and because it touches views
 * it belongs on the UI thread.
 */
package app.callback;

import android.view.View;

import app.adapter.BankListAdapter;

import in.evletix.activity.BankListScreen;

public class BankListUpdater implements Runnable {
  private final BankListScreen screen;

  public BankListUpdater(BankListScreen screen) {
    this.screen = screen;
  }

  @Override
  public void run() {
    if (screen.shimmerLayout.isShimmerStarted()) {
      screen.shimmerLayout.stopShimmer();
      screen.shimmerLayout.setVisibility(View.GONE);
      screen.recyclerView.setVisibility(View.VISIBLE);
    }
    screen.adapter = new BankListAdapter(screen.context, screen.bankList);
    screen.recyclerView.setAdapter(screen.adapter);
    screen.adapter.notifyDataSetChanged();
  }
}
