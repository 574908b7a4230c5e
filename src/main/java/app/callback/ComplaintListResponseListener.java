/*
 * Fills the complaint screen's list of complaint types from a server response and shows an error
 * dialog when the response is empty, unsuccessful or fails to parse. onSuccess writes straight
 * into fields of the RaiseComplaintScreen it was built with, and reads that screen's static
 * selection state to pre-fill the type field. onError only logs and shows the error text.
 */
package app.callback;

import android.text.TextUtils;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

public class ComplaintListResponseListener implements ResponseCallback {
  private final RaiseComplaintScreen screen;

  public ComplaintListResponseListener(RaiseComplaintScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    // The list is emptied before any check, so every failure path below leaves it empty rather
    // than holding types from an earlier response.
    screen.complaintTypes.clear();
    try {
      if (response != null && !response.equalsIgnoreCase("")) {
        Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", response);
        if (ResponseParser.isSuccess(response)) {
          screen.complaintTypes.addAll(ResponseParser.parseComplaintTypes(response));
          if (!TextUtils.isEmpty(RaiseComplaintScreen.selectedComplaintType)) {
            for (int i = 0; i < screen.complaintTypes.size(); i++) {
              // A type is chosen only when both its label and its enabled value match the screen's
              // static selection. The loop has no break, so if two entries match, the text of the
              // later one ends up in the field.
              if (screen.complaintTypes.get(i).label.equals(RaiseComplaintScreen.selectedComplaintType)
                  && screen.complaintTypes.get(i).enabled.equals(RaiseComplaintScreen.isService)) {
                screen.complaintTypeField.setText(screen.complaintTypes.get(i).text);
                RaiseComplaintScreen.isService = screen.complaintTypes.get(i).enabled;
              }
            }
          }
          if (!TextUtils.isEmpty(screen.transactionId)) {
            screen.transactionIdField.setText(screen.transactionId);
          }
        } else {
          String statusMessage = ResponseParser.parseErrorMessage(response);
          // A failed response whose error message parses to null shows no dialog. Otherwise the
          // dialog shows fixed text, not the parsed message.
          if (statusMessage != null) {
            Log.e(RaiseComplaintScreen.logTag, "onSuccess: " + statusMessage);
            AppUtils.showStatusDialog(screen.context, "Error", "Error Occurred",0);
          }
        }
      } else {
        Log.e(RaiseComplaintScreen.logTag, "onSuccess: null response");
        AppUtils.showStatusDialog(screen.context, "Error",
            "No Data Found",0);
      }
    } catch (Exception e) {
      // Any exception from parsing or from updating the views ends here with the something_wrong
      // string resource.
      e.printStackTrace();
      AppUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(
          R.string.something_wrong),0);
    }
  }

  @Override
  public void onError(String error) {
    ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);
    // A null error is still logged above but shows no dialog.
    if (error != null) {
      AppUtils.showStatusDialog(screen.context, "Error", error,0);
    }
  }
}
