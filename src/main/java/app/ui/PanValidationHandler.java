/*
 * Checks the server's reply to a PAN lookup for PersonalDetailsFragment and reflects it on that
 * fragment's input layout and panValid flag. A successful reply marks the PAN valid with a done
 * icon when it is not yet registered, and invalid with an error message when it is.
 */
package app.ui;

import android.util.Log;

import androidx.core.content.ContextCompat;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.helpers.ViewUtils;

import in.evletix.R;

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
                boolean errorStatus = ResponseParser.isRegistered(response);
                if (!errorStatus) {
                    panFragment.panValid = true;
                    panFragment.panLayout.setEndIconDrawable(ContextCompat.getDrawable(panFragment.getActivity(),
                            R.drawable.ic_done));
                } else {
                    panFragment.panValid = false;
                    panFragment.panLayout.setError("This PAN Card is already registered with us");
                }
            } else {
                // A failed reply sets only an error message; panValid keeps whatever value an
                // earlier check left.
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
        ViewUtils.logErrorConcat("onErrorResponse: ", response, panFragment.logTag);
        // This path also leaves panValid untouched, and a null body shows nothing.
        if (response != null) {
            panFragment.panLayout.setError(response);
        }
    }
}
