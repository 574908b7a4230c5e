/*
 * Filters the bank-list adapter by the query when the user submits it in the SearchView. Typing
 * alone changes nothing.
 */
package app.callback;

import androidx.appcompat.widget.SearchView;

import in.evletix.activity.BankListScreen;

public class BankListSearchListener implements SearchView.OnQueryTextListener {
  private final BankListScreen screen;

  public BankListSearchListener(BankListScreen screen) {
    this.screen = screen;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    try {
      screen.adapter.new SearchFilter().filter(query);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returning false leaves the SearchView's default submit handling in place.
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }
}
