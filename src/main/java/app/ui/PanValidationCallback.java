package app.ui;

import android.util.Log;

import androidx.core.content.ContextCompat;

import common.view.helper.util.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

/**
 * Handles the business PAN check by setting gstAvailable and showing a tick or an error on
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

            boolean isSuccess = ResponseParser.isSuccess(response);
            if (isSuccess) {
                // A false result means the PAN is accepted.
                Boolean panInvalid = Boolean.valueOf(ResponseParser.isPanInvalid(response));
                if (!panInvalid) {
                    owner.gstAvailable = true;
                    owner.gstLayout.setEndIconDrawable(ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_done));
                } else {
                    owner.gstAvailable = false;
                    owner.gstLayout.setError("This PAN Card is not valid");
                }
            } else {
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
        ViewUtils.logError("onErrorResponse: ", serverResponse, "REGISTRATION");
        if (serverResponse != null) {
            owner.gstLayout.setError(serverResponse);
        }
    }
}
