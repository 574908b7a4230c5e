package app.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.evletix.activity.DashboardScreen;
import in.evletix.activity.NotificationScreen;

/**
 * The bell: opens the notification screen with the list the dashboard holds.
 */
public class NotificationClickListener implements View.OnClickListener {
    public final DashboardScreen screen;

    public NotificationClickListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(screen.context, NotificationScreen.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("NotificationList", screen.notifications);
        intent.putExtras(bundle);
        screen.startActivity(intent);
    }
}
