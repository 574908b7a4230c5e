/*
 * Handles the server's answer to an email availability check for PincodeFormFragment, recording
 * the result in its emailAvailable flag and marking emailLayout with a done icon or an error.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import app.helpers.ViewUtils;

import in.evletix.R;

public class EmailCheckCallback implements ResponseCallback {
    public final PincodeFormFragment fragment;

    public EmailCheckCallback(PincodeFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // An unregistered email sets emailAvailable to true and shows the done icon; a
                // registered one sets it to false with an error.
                boolean responseStatus = ResponseParser.isRegistered(response);
                Boolean isEmailExist = responseStatus;
                if (!isEmailExist) {
                    fragment.emailAvailable = true;
                    // set done icon
                    Drawable drawable = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_done);
                    fragment.emailLayout.setEndIconDrawable(drawable);
                } else {
                    //Email is already exist
                    fragment.emailAvailable = false;
                    // show error because email is already exist
                    fragment.emailLayout.setError("This email address is already taken");
                }
            } else {
                // On a failure response, or in onError, only the error text changes and
                // emailAvailable keeps its previous value.
                String message = ResponseParser.getErrorMessage(response);
                if (message != null) {
                    fragment.emailLayout.setError(message);
                }
            }
        } catch (Exception e) {
            // Exceptions while parsing or updating the layout are only printed, so the field is
            // left as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, "REGISTRATION");
        if (errorMessage != null) {

            fragment.emailLayout.setError(errorMessage);
        }
    }
}
