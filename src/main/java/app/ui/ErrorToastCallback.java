/*
 * Reply handler for a notifications request. A failure reply that carries a non-null error message
 * opens a status dialog titled Error on the owner's activity. Success replies change nothing on
 * screen, and parse exceptions are only printed. Transport errors are logged under the owner's
 * tag.
 */
package app.ui;

import android.util.Log;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.helpers.ViewUtils;

public class ErrorToastCallback implements ResponseCallback {
    public final NotificationsFragment owner;

    public ErrorToastCallback(NotificationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            // The dialog is shown only when the parser reports failure and also yields a message.
            boolean success = ResponseParser.isSuccess(response);
            if (!success) {
                String errorMessage = ResponseParser.getErrorMessage(response);
                if (errorMessage != null) {
                    AppUtils.showStatusDialog(owner.activity, "Error", errorMessage, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, owner.tag);
    }
}
