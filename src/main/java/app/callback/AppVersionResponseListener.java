package app.callback;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.activity.DashboardScreen;

/**
 * Answer of the version check: when the backend says the app's version is out of date, shows the
 * update dialog that cannot be dismissed.
 */
public class AppVersionResponseListener implements ResponseCallback {
    public final DashboardScreen screen;

    public AppVersionResponseListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(DashboardScreen.TAG, "onSuccessResponse: " + response);
        if (ResponseParser.isSuccess(response) && ResponseParser.isUpdateRequired(response)) {
            DashboardScreen.showUpdateDialog(screen);
        }
    }

    @Override
    public void onError(String message) {
        Log.e(DashboardScreen.TAG, "onErrorResponse: " + message);
    }
}
