/*
 * Opens the store listing for this app's own package when a dialog button is pressed. It tries a
 * market: link first and falls back to the https web listing. The host screen supplies both the
 * package name and the context that starts the intent.
 */
package app.core.callback;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import in.evletix.activity.DashboardScreen;

/**
 * The update dialog's button: opens the app's store page (the web page when no store app is there).
 */
public class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final DashboardScreen screen;

    public UpdateDialogListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String packageName = screen.getPackageName();
        // ActivityNotFoundException here means nothing can handle the market: scheme, so control
        // passes to the web listing; the dialog and which arguments are not used.
        try {
            screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
