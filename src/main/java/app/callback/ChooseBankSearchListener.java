package app.callback;

import androidx.appcompat.widget.SearchView;

import in.evletix.activity.ChooseBankScreen;

public class ChooseBankSearchListener implements SearchView.m {
  private final ChooseBankScreen screen;

  public ChooseBankSearchListener(ChooseBankScreen screen) {
    this.screen = screen;
  }

  @Override
  public boolean a(String query) {
    screen.adapter.new SearchFilter().filter(query);
    return false;
  }

  @Override
  public boolean b(String newText) {
    return false;
  }
}
