package app.callback;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.data.model.Notification2;

import in.evletix.activity.DashboardScreen;

/**
 * Answer of the notification list: keeps the list for the notification screen and shows the
 * number of unread ones on the bell.
 */
public class DashboardResponseListener implements ResponseCallback {
    public final DashboardScreen screen;

    public DashboardResponseListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(DashboardScreen.TAG, "onSuccessResponse: " + response);
        if (!ResponseParser.isSuccess(response)) return;
        screen.notifications.clear();
        screen.notifications.addAll(ResponseParser.parseNotifications(response));
        int unread = 0;
        for (Notification2 notification : screen.notifications) {
            if (!notification.read) unread++;
        }
        screen.updateNotificationBadge(String.valueOf(unread));
    }

    @Override
    public void onError(String message) {
        Log.e(DashboardScreen.TAG, "onErrorResponse: " + message);
    }
}
