/*
 * Handles the reply to a check of whether a mobile number is already registered in
 * PincodeFormFragment. A successful reply for an unregistered number sets mobileAvailable to true
 * and shows a done icon on the mobile field. A registered number sets it to false with an error.
 * Failed replies and transport errors put the server message on the mobile field when there is
 * one.
 */
package app.ui;

import android.util.Log;

import androidx.core.content.ContextCompat;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

public class RegistrationResponseHandler implements ResponseCallback {

    public final PincodeFormFragment registrationFragment;

    public RegistrationResponseHandler(PincodeFormFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // isRegistered's result is boxed and then unboxed for the check, so the branch
                // depends only on its boolean value.
                Boolean isRegisteredUser = Boolean.valueOf(ResponseParser.isRegistered(response));
                if (!isRegisteredUser) {
                    registrationFragment.mobileAvailable = true;
                    // Only the icon is set here; an error shown earlier on the layout is left as
                    // it was.
                    registrationFragment.mobileLayout.setEndIconDrawable(ContextCompat.getDrawable(registrationFragment.getActivity(), R.drawable.ic_done));
                } else {
                    registrationFragment.mobileAvailable = false;
                    registrationFragment.mobileLayout.setError("This mobile number is already registered");
                }
            } else {
                String message = ResponseParser.getErrorMessage(response);
                // Without a message the field is left unchanged and mobileAvailable keeps its
                // previous value.
                if (message != null) {
                    registrationFragment.mobileLayout.setError(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMessage) {
        ViewUtils.logErrorConcat("onErrorResponse: ", errorMessage, "REGISTRATION");
        if (errorMessage != null) {
            registrationFragment.mobileLayout.setError(errorMessage);
        }
    }
}
