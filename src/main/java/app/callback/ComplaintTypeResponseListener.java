/*
 * Fills the raise-complaint screen's issueTypes list from the server reply. A success status
 * appends the parsed issue types. A failure status shows a generic error dialog, and an empty or
 * null reply shows the no-data message. An exception shows the something-went-wrong message, and
 * onError shows the raw error text.
 */
package app.callback;

import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;
import in.evletix.activity.RaiseComplaintScreen;

public class ComplaintTypeResponseListener implements ResponseCallback {
  private final RaiseComplaintScreen screen;

  public ComplaintTypeResponseListener(RaiseComplaintScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onSuccess(String response) {
    // Clearing before the try means a failed or empty reply leaves an empty list, with no stale
    // entries from an earlier load.
    screen.issueTypes.clear();
    try {
      if (response != null && !response.isEmpty()) {
        Log.e(RaiseComplaintScreen.logTag + "onSuccessResponse: ", response);
        if (ResponseParser.isSuccess(response)) {
          screen.issueTypes.addAll(ResponseParser.parseIssueTypes(response));
        } else {
          String statusMessage = ResponseParser.parseErrorMessage(response);
          if (statusMessage != null) {
            Log.e(RaiseComplaintScreen.logTag, "onSuccess: " + statusMessage);
            // The parsed message goes only to the log. The user sees the fixed text "Error
            // Occurred".
            AppUtils.showStatusDialog(screen.context, "Error", "Error Occurred",0);
          }
        }
      } else {
        Log.e(RaiseComplaintScreen.logTag, "onSuccess: null response");
        AppUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(
            R.string.no_data),0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      AppUtils.showStatusDialog(screen.context, "Error", screen.getResources().getString(
          R.string.something_wrong),0);
    }
  }

  @Override
  public void onError(String error) {
    ViewUtils.logErrorConcat("onErrorResponse: ", error, RaiseComplaintScreen.logTag);
    if (error != null) {
      AppUtils.showStatusDialog(screen.context, "Error", error,0);
    }
  }
}
