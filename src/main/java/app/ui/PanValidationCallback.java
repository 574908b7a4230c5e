/*
 * The success path reads two flags from the response: overall success, then whether the number is
 * registered. Only an unregistered number sets gstAvailable to true. Failures at the server or
 * transport level put the message on gstLayout as an error and leave gstAvailable unchanged.
 */
package app.ui;

import android.util.Log;

import androidx.core.content.ContextCompat;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

/**
 * Handles the GST availability check by setting gstAvailable and showing a tick or an error on
 * gstLayout.
 */
public class PanValidationCallback implements ResponseCallback {
    public final BusinessDetailsFragment owner;

    public PanValidationCallback(BusinessDetailsFragment parent) {
        owner = parent;
    }

    @Override
    public void onSuccess(String response) {
        try {

            Log.e("onSuccessResponse: ", response);

            // Parsing errors are caught below and only printed, so a malformed body changes
            // neither the flag nor the layout.
            boolean isSuccess = ResponseParser.isSuccess(response);
            if (isSuccess) {
                // A false result means the GST number is accepted.
                Boolean panInvalid = Boolean.valueOf(ResponseParser.isRegistered(response));
                if (!panInvalid) {
                    owner.gstAvailable = true;
                    owner.gstLayout.setEndIconDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_done));
                } else {
                    owner.gstAvailable = false;
                    owner.gstLayout.setError("This gst no is already taken");
                }
            } else {
                // A null message sets no error, so the field shows nothing for a failure that
                // carries no message.
                String serverResponse = ResponseParser.getErrorMessage(response);
                if (serverResponse != null) {
                    owner.gstLayout.setError(serverResponse);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String serverResponse) {
        ViewUtils.logErrorConcat("onErrorResponse: ", serverResponse, "REGISTRATION");
        // The same rule as the server-error branch applies: the error is set only for a non-null
        // message.
        if (serverResponse != null) {
            owner.gstLayout.setError(serverResponse);
        }
    }
}
