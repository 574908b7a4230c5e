/*
 * Removes both the end icon and the error from the comment field of the raise-complaint screen on
 * any change to its text. Marks left by an earlier validation disappear while the user edits.
 */
package app.callback;

import android.text.Editable;
import android.text.TextWatcher;

import in.evletix.activity.RaiseComplaintScreen;

public class ClearFourthFieldErrorWatcher implements TextWatcher {
  private final RaiseComplaintScreen screen;

  public ClearFourthFieldErrorWatcher(RaiseComplaintScreen screen) {
    this.screen = screen;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    screen.commentLayout.setEndIconDrawable(null);
    screen.commentLayout.setError(null);
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }
}
