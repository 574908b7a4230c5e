package app.callback;

import android.view.View;

import in.evletix.activity.DashboardScreen;

/**
 * The menu image: opens the drawer, or closes it when it is open.
 */
public class DashboardToggleClickListener implements View.OnClickListener {
    public final DashboardScreen screen;

    public DashboardToggleClickListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (screen.drawerLayout.isDrawerOpen(screen.drawerView)) {
            screen.drawerLayout.closeDrawer(screen.drawerView, true);
        } else {
            screen.drawerLayout.openDrawer(screen.drawerView, true);
        }
    }
}
