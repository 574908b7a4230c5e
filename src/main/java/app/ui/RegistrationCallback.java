/*
 * Handles the registration submit reply for KycDocumentFragment by loading its documents on
 * success. The fragment's kycRejected flag chooses which arguments fetchDocument gets. A network
 * error only hides the document progress bar and logs.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class RegistrationCallback implements ResponseCallback {
    public final KycDocumentFragment registrationFragment;

    public RegistrationCallback(KycDocumentFragment registrationFragment) {
        this.registrationFragment = registrationFragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            if (ResponseParser.isSuccess(response)) {

                // A reply that is not a success does nothing here, and neither this branch nor the
                // one above touches documentProgress.
                if (registrationFragment.kycRejected)
                    KycDocumentFragment.fetchDocument(registrationFragment, 2, 7);
                else
                    KycDocumentFragment.fetchDocument(registrationFragment, 1, 6);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        registrationFragment.documentProgress.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + error);
    }
}
