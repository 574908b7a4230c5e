/*
 * Handles the PAN check reply for the business details form. In a success response, a false
 * isRegistered result sets panAvailable and shows a done icon, while true clears the flag and sets
 * a not-valid error. A failed response shows the server's message when there is one, and network
 * errors are logged and their text set as the field error.
 */
package app.ui;

import android.util.Log;

import androidx.core.content.ContextCompat;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

import app.helpers.ViewUtils;

public class PanValidationListener implements ResponseCallback {

    public final BusinessDetailsFragment fragment;

    public PanValidationListener(BusinessDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                // invalidPan holds the isRegistered result as it is, so a registered PAN is the
                // case that gets the not-valid error.
                Boolean invalidPan = Boolean.valueOf(ResponseParser.isRegistered(response));
                if (!invalidPan) {
                    fragment.panAvailable = true;
                    fragment.panLayout.setEndIconDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_done));
                } else {
                    fragment.panAvailable = false;
                    fragment.panLayout.setError("This PAN Card is not valid");
                }
            } else {
                String message = ResponseParser.getErrorMessage(response);
                if (message != null) fragment.panLayout.setError(message);
            }
        } catch (Exception e) {
            // Parse exceptions are only printed, so panAvailable keeps whatever value it had
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "REGISTRATION");
        if (error != null) fragment.panLayout.setError(error);
    }
}
