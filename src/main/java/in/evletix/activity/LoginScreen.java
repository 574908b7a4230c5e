/*
 * Runs the login screen. It checks the username and password fields, switches the button into a
 * loading state and posts the credentials to loginValidateUrl, with the reply going to
 * LoginResponseListener. The sign-up and forgot-password buttons open their own screens. The
 * static helpers take the screen instance, so code outside the activity can use its fields and
 * context. resetLoginButton undoes the loading state. loadData and fetchProfile send
 * token-authenticated requests whose replies go to KycStatusListener and KycVerifyListener.
 */
package in.evletix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import app.callback.LoginResponseListener;
import app.callback.KycVerifyListener;
import app.callback.KycStatusListener;
import app.common2.SessionPreferences;
import app.common2.ValidationUtils;
import app.common2.ApiClient;
import app.api.ApiUrls;
import app.connectivity.NetworkUtils;
import app.helpers.ViewUtils;

import in.evletix.R;

import java.util.HashMap;

public class LoginScreen extends AppCompatActivity {
    public String tag;
    public ConstraintLayout rootLayout;
    public EditText usernameInput, passwordInput, pinInput;
    public Button loginButton, signUpButton, forgotPasswordButton;
    public ProgressBar progressBar;
    public Context context;

    public boolean loading;

    public LoginScreen() {
        tag = LoginScreen.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        context = LoginScreen.this;
        usernameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        pinInput = findViewById(R.id.etPin);
        loginButton = findViewById(R.id.btnLogin);
        signUpButton = findViewById(R.id.btnSignUp);
        forgotPasswordButton = findViewById(R.id.btnForgotPassword);
        progressBar = findViewById(R.id.pbProgress);
        rootLayout = findViewById(R.id.rootConstraintLayout);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks form an else-if chain, so only the first failure gets a Snackbar:
                // blank username, then blank password, then a malformed username.
                boolean valid = true;
                if (!ValidationUtils.hasText(usernameInput)) {
                    Snackbar snackBar = Snackbar.make(rootLayout, "Username cannot be blank", Snackbar.LENGTH_LONG);
                    snackBar.setAction("OK", LoginScreen::dismissUsernameBlankError);
                    snackBar.show();
                    valid = false;
                } else if (!ValidationUtils.hasText(passwordInput)) {
                    Snackbar snackBar = Snackbar.make(rootLayout, "Password cannot be blank", Snackbar.LENGTH_LONG);
                    snackBar.setAction("OK", LoginScreen::dismissPasswordBlankError);
                    snackBar.show();
                    valid = false;
                } else {
                    boolean validUserId = ValidationUtils.isValidUserId(usernameInput.getText().toString().trim());
                    // a 10-digit number is accepted as username, otherwise it has to be a valid user id
                    if (!(ValidationUtils.isNumber(usernameInput.getText().toString().trim()) && usernameInput.getText().toString().trim().length() == 10) && !validUserId) {
                        Snackbar snackBar = Snackbar.make(rootLayout, "Please enter valid username", Snackbar.LENGTH_LONG);
                        snackBar.setAction("OK", LoginScreen::dismissInvalidUsernameError);
                        snackBar.show();
                        valid = false;
                    }
                }

                if (valid) {
                    // Clearing and disabling the button blocks repeat taps while the request runs.
                    // resetLoginButton restores the "Login" text and the enabled state.
                    loginButton.setText("");
                    loginButton.setEnabled(false);
                    // 0 equals View.VISIBLE. login is called on the view this returns after 400
                    // ms, and only when every check passed.
                    ViewUtils.setProgressVisibility(progressBar, 0).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login(LoginScreen.this);
                        }
                    }, 400L);
                }

            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, RegisterScreen.class));
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ForgotPasswordScreen.class));
            }
        });
    }

    /**
     * An empty handler is enough because a Snackbar dismisses itself when its action is tapped.
     * The two handlers below work the same way.
     */
    public static void dismissUsernameBlankError(View view) {

    }

    public static void dismissPasswordBlankError(View view) {

    }

    public static void dismissInvalidUsernameError(View v) {

    }

    /**
     * The type number is appended to currentProcessUrl; for example, type 3 makes the URL end in
     * "3". The request uses mode 0 with an empty body, and KycStatusListener gets both the screen
     * and the type.
     */
    public static void loadData(LoginScreen clickedItem, int type) {
        try {

            HashMap<String, String> requestHeaders = new HashMap<>();
            // Constructed before the static getUserToken call, as in the other token requests.
            new SessionPreferences(clickedItem.context);

            requestHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> requestParams = new HashMap<>();

            String mRequestBody = "";

            String mURL = ApiUrls.currentProcessUrl + type;
            Log.e(clickedItem.tag, "mURL: " + mURL);
            ApiClient.request(clickedItem.context, mURL, 0, mRequestBody, requestParams, requestHeaders, new KycStatusListener(clickedItem, type));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void login(LoginScreen clickedItem) {
        try {
            // Spaces become %20 before the username goes into the body. For example, "ab cd" is
            // sent as "ab%20cd". The password is only trimmed.
            String uName = clickedItem.usernameInput.getText().toString().trim().replace(" ", "%20");
            String mPass = clickedItem.passwordInput.getText().toString().trim();
            clickedItem.pinInput.getText().toString().trim();

            HashMap<String, String> requestHeaders = new HashMap<>();
            HashMap<String, String> requestParams = new HashMap<>();

            // buildLoginBody builds the request body from the username and password; no auth header is sent
            // because the user has no token yet.
            String mRequestBody = NetworkUtils.buildLoginBody(uName, mPass);
            String mURL = ApiUrls.loginValidateUrl;
            // Mode 1 with the built body. Both the header and parameter maps are empty.
            ApiClient.request(clickedItem.context, mURL, 1, mRequestBody, requestParams, requestHeaders, new LoginResponseListener(clickedItem));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar, restores the button's text and enabled state, and plays the shake
     * animation as feedback.
     */
    public static void resetLoginButton(LoginScreen clickedItem) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(clickedItem.context, R.anim.shake);
        clickedItem.progressBar.setVisibility(View.GONE);
        clickedItem.loginButton.setText("Login");
        clickedItem.loginButton.setEnabled(true);
        clickedItem.loginButton.startAnimation(shakeAnimation);
    }

    /**
     * Fetches user details with the stored token; the URL ends in the entered username, with
     * spaces sent as %20.
     */
    public static void fetchProfile(LoginScreen loginScreen) {
        try {
            String uName = loginScreen.usernameInput.getText().toString().trim().replace(" ", "%20");

            HashMap<String, String> requestHeaders = new HashMap<>();
            new SessionPreferences(loginScreen.context);
            requestHeaders.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> requestParams = new HashMap<>();

            String mRequestBody = "";
            String mURL = ApiUrls.userDetailsUrl + uName;
            Log.e(loginScreen.tag, "mURL: " + mURL);

            // KycVerifyListener receives the screen, so it can reach its views and context.
            ApiClient.request(loginScreen.context, mURL, 0, mRequestBody, requestParams, requestHeaders, new KycVerifyListener(loginScreen));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
