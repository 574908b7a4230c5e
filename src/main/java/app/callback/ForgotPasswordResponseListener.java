package app.callback;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.activity.ForgotPasswordScreen;

public class ForgotPasswordResponseListener implements ResponseCallback {
  private final ForgotPasswordScreen screen;

  public ForgotPasswordResponseListener(ForgotPasswordScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    try {
      Log.e("onSuccessResponse: ", response);
      screen.progressBar.setVisibility(View.GONE);
      screen.sendOtpButton.setText("Send OTP");
      screen.sendOtpButton.setEnabled(true);

      if (ResponseParser.isSuccess(response)) {
        // Only a registered number can have its password reset.
        if (ResponseParser.isRegistered(response)) {
          screen.mobileLayout.setError(null);
          ForgotPasswordScreen.showOtpDialog(screen);
        } else {
          screen.mobileLayout.setError("This mobile number is not registered");
        }
      } else {
        String statusMessage = ResponseParser.getErrorMessage(response);
        if (statusMessage != null) {
          AppUtils.showStatusDialog(screen.context, "Error", statusMessage, 0);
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
    screen.sendOtpButton.setText("Send OTP");
    screen.sendOtpButton.setEnabled(true);

    if (error != null) {
      AppUtils.showStatusDialog(screen.context, "Error", error, 0);
    }
  }
}
