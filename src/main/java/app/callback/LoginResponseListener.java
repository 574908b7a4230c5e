/*
 * Handles the login request's result on the LoginScreen. Every path restores the login button and
 * hides the progress bar. On success, it stores the returned token and user value in the session
 * before LoginScreen.fetchProfile runs, so the profile call comes after the session is saved.
 * Server failures and transport errors are shown in a Snackbar on the screen's root layout.
 */
package app.callback;

import android.view.View;

import app.helpers.ViewUtils;

import com.google.android.material.snackbar.Snackbar;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;

import in.evletix.activity.LoginScreen;

public class LoginResponseListener implements ResponseCallback {
    private final LoginScreen screen;

    public LoginResponseListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The UI is restored before parsing, so the button is usable again whatever the
            // response holds.
            screen.loginButton.setEnabled(true);
            screen.progressBar.setVisibility(View.GONE);
            screen.loginButton.setText("Login");

            if (ResponseParser.isSuccess(response)) {
                String tokenNew = ResponseParser.parseToken(response);
                String userRandom = ResponseParser.parseUserRandom(response);

                // The instance is built from the screen context before the static save calls, and
                // both saves finish before the profile fetch begins.
                SessionPreferences sessionPreferences = new SessionPreferences(screen.context);
                SessionPreferences.saveUserToken(tokenNew);
                SessionPreferences.saveUserRandom(userRandom);

                LoginScreen.fetchProfile(screen);
            } else {
                LoginScreen.resetLoginButton(screen);
                String statusMessage = ResponseParser.parseErrorMessage(response);

                if (statusMessage != null) {
                    // Snackbar reads 0 as its long display duration. The "OK" action has an empty
                    // handler, so tapping it only dismisses the bar.
                    int length = 0;
                    Snackbar snackbar = Snackbar.make(screen.rootLayout, statusMessage,length);
                    snackbar.setAction("OK", v -> {
                    });
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            // Repeats the UI restore in case the exception came from one of the view calls at the
            // top of the try block.
            screen.progressBar.setVisibility(View.GONE);
            screen.loginButton.setText("Login");
            screen.loginButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        screen.loginButton.setEnabled(true);
        screen.progressBar.setVisibility(View.GONE);
        screen.loginButton.setText("Login");
        ViewUtils.logErrorConcat("onErrorResponse: ", error, screen.tag);

        LoginScreen.resetLoginButton(screen);

        // A null error leaves only the log entry and the button reset, with no Snackbar.
        if (error != null) {
            int length = 0;
            Snackbar snackbar = Snackbar.make(screen.rootLayout, error,length);
            snackbar.setAction("OK", v -> {
            });
            snackbar.show();
        }
    }
}
