package app.callback;

import androidx.appcompat.widget.SearchView;

import in.evletix.activity.BankListScreen;

public class BankListSearchListener implements SearchView.m {
  private final BankListScreen screen;

  public BankListSearchListener(BankListScreen screen) {
    this.screen = screen;
  }

  @Override
  public boolean a(String query) {
    try {
      screen.adapter.new SearchFilter().filter(query);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean b(String newText) {
    return false;
  }
}
