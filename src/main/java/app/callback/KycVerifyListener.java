/*
 * Handles the KYC verification reply after login. A success reply is parsed into a B2BUser, and
 * screen.loading takes its kycCompleted flag. With KYC complete and a non-zero activeStatus, the
 * stored user is replaced and SetPinScreen opens. A zero or null activeStatus shows a
 * pending-activation dialog instead, and incomplete KYC reloads the login screen in mode 1. A null
 * user or failure status does nothing, and errors are only logged.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.B2BUser;
import app.data.user.UserDao;

import in.evletix.activity.LoginScreen;
import in.evletix.activity.SetPinScreen;

public class KycVerifyListener implements ResponseCallback {
  private final LoginScreen screen;

  public KycVerifyListener(LoginScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    try {
      Log.e("onSuccessResponse: ", response);

      if (ResponseParser.isSuccess(response)) {
        B2BUser b2BUser = ResponseParser.parseUser(response);
        if (b2BUser != null) {
          screen.loading = b2BUser.kycCompleted;
          if (b2BUser.kycCompleted) {
            if (b2BUser.activeStatus != null) {
              if (b2BUser.activeStatus != 0) {
                // All stored users are deleted first, so the newly verified user replaces any
                // earlier one instead of being added next to it.
                UserDao userDao = new UserDao(screen.context);
                userDao.deleteAllUsers();
                userDao.insertUser(b2BUser);
                Intent i = new Intent(screen.context, SetPinScreen.class);
                screen.startActivity(i);
              } else {
                AppUtils.showStatusDialog(screen.context, "Congratulations",
                    "Your KYC details have been verified successfully. Your account will get activated within 2-3 working days.",
                    1);
              }
            } else {
              AppUtils.showStatusDialog(screen.context, "Congratulations",
                  "Your KYC details have been verified successfully. Your account will get activated within 2-3 working days.",
                  1);
            }
          } else {
            LoginScreen.loadData(screen, 1);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onError(String error) {
    ViewUtils.logErrorConcat("onErrorResponse: ", error, screen.tag);
  }
}
