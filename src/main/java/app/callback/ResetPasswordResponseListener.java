/*
 * Handles the reset-password reply. Both paths first hide the progress bar and restore the Reset
 * button so the user can try again. A success status shows the server's message through the
 * screen's result dialog. A failure status shows the parsed error in a status dialog, and onError
 * shows the raw error text.
 */
package app.callback;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.activity.ResetPasswordScreen;

public class ResetPasswordResponseListener implements ResponseCallback {
  private final ResetPasswordScreen screen;

  public ResetPasswordResponseListener(ResetPasswordScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    try {
      Log.e("onSuccessResponse: ", response);
      // Restoring the button before parsing keeps it enabled even if parsing then throws.
      screen.progressBar.setVisibility(View.GONE);
      screen.resetButton.setText("Reset");
      screen.resetButton.setEnabled(true);

      if (ResponseParser.isSuccess(response)) {
        String statusMessage = ResponseParser.parseMessage(response);
        ResetPasswordScreen.showResultDialog(screen.context, "Success", statusMessage,1);
      } else {
        String statusMessage = ResponseParser.parseErrorMessage(response);
        if (statusMessage != null) {
          AppUtils.showStatusDialog(screen.context, "Error", statusMessage,0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onError(String error) {
    ViewUtils.logErrorConcat("onErrorResponse: ", error, screen.tag);
    screen.progressBar.setVisibility(View.GONE);
    screen.resetButton.setText("Reset");
    screen.resetButton.setEnabled(true);

    if (error != null) {
      AppUtils.showStatusDialog(screen.context, "Error", error,0);
    }
  }
}
