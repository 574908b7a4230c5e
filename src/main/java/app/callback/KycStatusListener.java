/*
 * Routes a user after login by the KYC process stage the server reports. When the processId given
 * to the constructor is 2, an empty reply counts as finished KYC and shows a waiting dialog.
 * Otherwise a success reply is parsed for the stage and the remarks. Stage 6 with remarks reloads
 * the login screen in mode 2, and stages 12 and 7 open RegisterScreen flagged as KYC rejected. Any
 * other stage opens RegisterScreen with only the stage, and errors are only logged.
 */
package app.callback;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.activity.LoginScreen;
import in.evletix.activity.RegisterScreen;

public class KycStatusListener implements ResponseCallback {
  private final LoginScreen screen;
  private final int processId;

  public KycStatusListener(LoginScreen screen, int processId) {
    this.screen = screen;
    this.processId = processId;
  }

  @Override
  public void onSuccess(String response) {
    try {
      Log.e("onSuccessResponse: ", response);
      // The empty check comes before isSuccess, so an empty body in stage 2 counts as completion
      // rather than being parsed. With processId 2 and a null response, isEmpty throws and the
      // catch swallows it.
      if (processId == 2 && response.isEmpty()) {
        AppUtils.showStatusDialog(screen.context, "Congratulations",
            "You have successfully completed the KYC process from your end.\nWe will verify the details submitted and activate your account in 2-3 working days.",
            1);
        Log.e(screen.tag, "onSuccess: 1");
      } else if (ResponseParser.isSuccess(response)) {
        Log.e(screen.tag, "onSuccess ProcessID: " + processId);
        // From here on this local String hides the processId field. parseInt throws
        // NumberFormatException on a non-numeric stage, and the catch below swallows it.
        String processId = ResponseParser.parseProcessId(response);
        String kycRejectedRemarks = ResponseParser.parseKycRemarks(response);

        int processStage = Integer.parseInt(processId);
        Log.e(screen.tag, "onSuccess: " + processStage);

        if (processStage == 6 && kycRejectedRemarks != null) {
          Log.e(screen.tag, "onSuccess: KYC Rejected");
          LoginScreen.loadData(screen, 2);
        } else if (processStage == 12) {
          Bundle bundle = new Bundle();
          bundle.putInt("processId", processStage);
          bundle.putBoolean("isKycRejected", true);
          Intent intent = new Intent(screen.context, RegisterScreen.class);
          intent.putExtras(bundle);
          screen.startActivity(intent);
        } else if (processStage == 7) {
          Bundle bundle = new Bundle();
          bundle.putInt("processId", processStage);
          bundle.putBoolean("isKycRejected", true);
          // isCompletedOn records whether rejection remarks came back: null gives false and any
          // remarks give true.
          if (kycRejectedRemarks == null)
            bundle.putBoolean("isCompletedOn", false);
          else
            bundle.putBoolean("isCompletedOn", true);
          Intent intent = new Intent(screen.context, RegisterScreen.class);
          intent.putExtras(bundle);
          screen.startActivity(intent);
        } else {
          Bundle bundle = new Bundle();
          bundle.putInt("processId", processStage);
          Intent intent = new Intent(screen.context, RegisterScreen.class);
          intent.putExtras(bundle);
          screen.startActivity(intent);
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
