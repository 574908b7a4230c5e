/*
 * Handles the server reply to OTP verification in VerifyOtpSheet during registration. Each outcome
 * first hides the progress indicator and restores the button label. On success, the token and the
 * user random value are stored in SessionPreferences, the sheet is dismissed, and
 * PersonalDetailsFragment replaces the main container, carrying the B2BUser passed in. On a failed
 * reply or transport error, a status dialog shows the message when there is one.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;

import in.evletix.R;

public class OtpVerifyResponseHandler implements ResponseCallback {
    public final VerifyOtpSheet otpFragment;
    public final B2BUser user;

    public OtpVerifyResponseHandler(VerifyOtpSheet otpFragment, B2BUser user) {
        this.otpFragment = otpFragment;
        this.user = user;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The UI is reset before parsing so the button becomes usable again whichever branch
            // follows.
            otpFragment.emailProgress.setVisibility(View.GONE);
            otpFragment.verifyEmailButton.setText("Verify");

            if (ResponseParser.isSuccess(response)) {
                String token = ResponseParser.parseToken(response);
                String random = ResponseParser.parseUserRandom(response);

                // The preferences object is built with the sheet's context before the static save
                // calls, and both values are saved before navigation.
                new SessionPreferences(otpFragment.context);
                SessionPreferences.saveUserToken(token);
                SessionPreferences.saveUserRandom(random);

                otpFragment.dismiss();
                AppUtils.showKeyboard(otpFragment.getActivity());

                Fragment personalDetailsFragment = new PersonalDetailsFragment();
                Bundle args = new Bundle();
                // The next screen reads the user from its arguments under the key "B2BUser"; the
                // same instance given to this handler is passed on.
                args.putParcelable("B2BUser", user);
                personalDetailsFragment.setArguments(args);

                FragmentManager fragmentManager = otpFragment.getActivity().getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container_body, personalDetailsFragment, "REGISTRATION");
                // Added to the back stack under "REGISTRATION", so Back from the details screen
                // returns to the screen the sheet was shown over.
                transaction.addToBackStack("REGISTRATION");
                transaction.commit();

                // Runs the queued replace right away instead of waiting for the main loop.
                fragmentManager.executePendingTransactions();
            } else {
                String message = ResponseParser.getErrorMessage(response);
                // A failed reply with no message shows no dialog; the sheet stays open with the
                // button reset.
                if (message != null) {
                    AppUtils.showStatusDialog(otpFragment.getActivity(), "Error", message, 0);
                }
            }
        } catch (Exception e) {
            otpFragment.emailProgress.setVisibility(View.GONE);
            otpFragment.verifyEmailButton.setText("Verify");
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        otpFragment.emailProgress.setVisibility(View.GONE);
        otpFragment.verifyEmailButton.setText("Verify");

        Log.e("REGISTRATION", "onErrorResponse: " + errorMessage);
        if (errorMessage != null) {
            AppUtils.showStatusDialog(otpFragment.getActivity(), "Error", errorMessage, 0);
        }
    }
}
