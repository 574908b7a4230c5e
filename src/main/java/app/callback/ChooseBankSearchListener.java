/*
 * On submit, filters the choose-bank adapter by the query, and text changes are ignored. Unlike
 * the bank-list listener, it does not catch an exception thrown by the filter.
 */
package app.callback;

import androidx.appcompat.widget.SearchView;

import in.evletix.activity.ChooseBankScreen;

public class ChooseBankSearchListener implements SearchView.OnQueryTextListener {
  private final ChooseBankScreen screen;

  public ChooseBankSearchListener(ChooseBankScreen screen) {
    this.screen = screen;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    screen.adapter.new SearchFilter().filter(query);
    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return false;
  }
}
