package app.callback;

import android.content.DialogInterface;

import in.evletix.activity.DashboardScreen;

/**
 * Cancelled logout: closes the dialog and stays on the dashboard.
 */
public class DashboardDialogCancelListener implements DialogInterface.OnClickListener {
    public final DashboardScreen screen;

    public DashboardDialogCancelListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
