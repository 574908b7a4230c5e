package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import b.i.f.a_2;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import app.util.ViewUtils;

import in.evletix.R;

/**
 * Handles the email-availability check. It sets fragment.emailAvailable and marks the field with a
 * done icon or an error.
 */
public class EmailCheckCallback implements ResponseCallback {
    public final SignUpContactFragment fragment;

    public EmailCheckCallback(SignUpContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // A true status means the email already exists, so availability is the negation of
                // this value.
                boolean responseStatus = ResponseParser.getStatus(response);
                Boolean isEmailExist = responseStatus;
                if (!isEmailExist) {
                    fragment.emailAvailable = true;
                    // set done icon
                    Drawable drawable = a_2.d(fragment.getActivity(), R.drawable.ic_done);
                    fragment.emailLayout.setEndIconDrawable(drawable);
                } else {
                    //Email is already exist
                    fragment.emailAvailable = false;
                    // show error because email is already exist
                    fragment.emailLayout.setError("This email address is already taken");
                }
            } else {
                // A failed response leaves emailAvailable unchanged from any earlier check.
                String message = ResponseParser.getMessage(response);
                if (message != null) {
                    fragment.emailLayout.setError(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        ViewUtils.logError("onErrorResponse: ", errorMessage, "REGISTRATION");
        if (errorMessage != null) {

            fragment.emailLayout.setError(errorMessage);
        }
    }
}
