/*
 * Handles the reply to the pincode form's OTP request. On both success and error the Next button
 * is restored and the progress bar hidden, then a long snackbar with an OK action is shown. A
 * success reply confirms the OTP was sent to mobile and email. A failure reply or a transport
 * error shows its message instead.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class OtpSendCallback implements ResponseCallback {
    public final PincodeFormFragment fragment;

    public OtpSendCallback(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // The button and progress bar are reset before the reply is parsed, so the user can
            // tap Next again whatever the reply says.
            fragment.nextButton.setText("Next");
            fragment.progressBar.setVisibility(View.GONE);
            fragment.nextButton.setEnabled(true);

            // The three snackbars each pass a different INSTANCE listener for OK. Tapping the
            // action also dismisses the snackbar.
            if (ResponseParser.isSuccess(response)) {
                Snackbar snackbar =
                        Snackbar.make
                                (fragment.rootLayout,
                                        "OTP sent successfully on mobile & email",
                                        Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", EmptyClickListener.INSTANCE);
                snackbar.show();
            } else {
                // If getErrorMessage returns null, no snackbar appears and the restored button is
                // the only feedback.
                String errorMsg = ResponseParser.getErrorMessage(response);
                if (errorMsg != null) {
                    Snackbar snackbar = Snackbar.make(fragment.rootLayout, errorMsg,
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction("OK", NoOpClickListener2.INSTANCE);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            // Exceptions from parsing or from building the snackbar are only printed. If one is
            // thrown before the reset lines finish, the button may stay in its loading state.
            e.printStackTrace();
        }
    }

    @Override public void onError(String error) {
        // The button is restored first, so a failed send still lets the user try again.
        fragment.nextButton.setText("Next");
        fragment.progressBar.setVisibility(View.GONE);
        fragment.nextButton.setEnabled(true);
        Log.e("REGISTRATION", "onErrorResponse: " + error);
        // A null error shows no snackbar.
        if (error != null) {
            Snackbar snackbar = Snackbar.make(fragment.rootLayout, error,
                    Snackbar.LENGTH_LONG);
            snackbar.setAction("OK", NoOpClickListener.INSTANCE);
            snackbar.show();
        }
    }
}
