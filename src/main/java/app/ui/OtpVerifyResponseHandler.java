package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import b.p.a.a_2;
import b.p.a.i_2;
import b.p.a.j_2;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;

import in.evletix.R;

/**
 * Handles the OTP verification reply and moves on to personal details on success.
 */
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
            // The progress indicator and button label are restored before parsing, so they reset
            // on every outcome.
            otpFragment.emailProgress.setVisibility(View.GONE);
            otpFragment.verifyEmailButton.setText("Verify");

            if (ResponseParser.isSuccess(response)) {
                String token = ResponseParser.getToken(response);
                String random = ResponseParser.getRandom(response);

                // Built before the static save calls, which then persist the token and random
                // value for later authorised requests.
                new SessionPreferences(otpFragment.context);
                SessionPreferences.saveUserToken(token);
                SessionPreferences.saveUserRandom(random);

                otpFragment.f();
                AppUtils.showKeyboard(otpFragment.getActivity());

                // The verified user is passed on under the key "B2BUser".
                Fragment personalDetailsFragment = new PersonalDetailsFragment();
                Bundle args = new Bundle();
                args.putParcelable("B2BUser", user);
                personalDetailsFragment.setArguments(args);

                i_2 fragmentManager = otpFragment.getActivity().getSupportFragmentManager();

                a_2 transaction = new a_2((j_2) fragmentManager);
                // Replaces the container content and adds to the back stack under "REGISTRATION".
                transaction.l(R.id.container_body, personalDetailsFragment, "REGISTRATION");
                transaction.d("REGISTRATION");
                transaction.f();

                // Called after the transaction is committed.
                fragmentManager.b();
            } else {
                String message = ResponseParser.getMessage(response);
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
        // A null error shows no dialog, only the log line.
        if (errorMessage != null) {
            AppUtils.showStatusDialog(otpFragment.getActivity(), "Error", errorMessage, 0);
        }
    }
}
