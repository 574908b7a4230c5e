/*
 * Drives the one-by-one KYC document uploads on the registration screen. Each successful upload
 * response advances owner.uploadIndex and uploads the next document. Once the response for the
 * last document arrives, it loads either the document image (when KYC was rejected) or the
 * document preview, each with a fixed pair of numbers. An unsuccessful response goes to onError,
 * which hides the progress bar and sends nothing further.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class StepSequenceResponseListener implements ResponseCallback {
    public final RegistrationFragment owner;

    public StepSequenceResponseListener(RegistrationFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            boolean success = ResponseParser.isSuccess(s);
            // The progress bar stays visible while the chain continues; only onError hides it.
            owner.progressBar.setVisibility(View.VISIBLE);
            int lastIndex = owner.documents.size() - 1;
            if (success) {
                // With three documents lastIndex is 2, so the responses for indexes 0 and 1 start
                // uploads 1 and 2, and the response for index 2 ends the chain.
                if (owner.uploadIndex == lastIndex) {
                    if (owner.kycRejected) {
                        RegistrationFragment.loadDocumentImage(owner, 2, 12);
                    } else {
                        RegistrationFragment.loadDocumentPreview(owner, 1, 9);
                    }
                } else {
                    owner.uploadIndex++;
                    if (owner.uploadIndex <= lastIndex) {
                        RegistrationFragment.uploadDocument(owner, owner.uploadIndex);
                    }
                }
            } else {
                onError(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        owner.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + s);
    }
}
