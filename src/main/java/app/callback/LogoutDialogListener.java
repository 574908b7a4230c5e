package app.callback;

import android.content.DialogInterface;
import android.content.Intent;

import app.common2.SessionPreferences;
import app.data.user.UserDao;

import in.evletix.activity.DashboardScreen;
import in.evletix.activity.LoginScreen;

/**
 * Confirmed logout: forgets the stored agent and the session, and returns to the login screen.
 */
public class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final DashboardScreen screen;

    public LogoutDialogListener(DashboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new UserDao(screen.context).deleteAllUsers();
        new SessionPreferences(screen.context);
        SessionPreferences.editor.clear().commit();
        dialog.dismiss();
        Intent intent = new Intent(screen.context, LoginScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        screen.startActivity(intent);
        screen.finish();
    }
}
