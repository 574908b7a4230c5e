package app.ui;

import android.util.Log;

import b.i.f.a_2;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

import in.evletix.R;

/**
 * Checks a PAN lookup response and marks the field as valid or as already registered.
 */
public class PanValidationHandler implements ResponseCallback {

    public final PersonalDetailsFragment panFragment;

    public PanValidationHandler(PersonalDetailsFragment fragment) {
        this.panFragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            if (ResponseParser.isSuccess(response)) {
                Boolean errorStatus = ResponseParser.getErrorStatus(response);
                // If the error status is null, unboxing it throws, and the exception is caught
                // below, leaving panValid unchanged.
                if (!errorStatus) {
                    // The field is marked valid only when no error flag is set. An error flag
                    // means the PAN is already on record.
                    panFragment.panValid = true;
                    panFragment.panLayout.setEndIconDrawable(a_2.d(panFragment.getActivity(),
                            R.drawable.ic_done));
                } else {
                    panFragment.panValid = false;
                    panFragment.panLayout.setError("This PAN Card is already registered with us");
                }
            } else {
                String errorDesc = ResponseParser.getErrorMessage(response);
                if (errorDesc != null) {
                    panFragment.panLayout.setError(errorDesc);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response) {
        c.a.a.a.a_2.a0("onErrorResponse: ", response, panFragment.logTag);
        if (response != null) {
            panFragment.panLayout.setError(response);
        }
    }
}
