/*
 * Chains two requests for RegistrationFragment. On a successful KYC status reply it writes the
 * parsed status code into the document at documentIndex. It then sends a KYC update for that
 * document carrying its status, id and active flag, and the update's reply goes to
 * StepSequenceResponseListener. The progress bar is hidden on both success and error replies.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.connectivity.NetworkUtils;

import java.util.HashMap;

public class KycStatusCallback implements ResponseCallback {

    public final RegistrationFragment fragment;
    /**
     * Index into fragment.documents; it must still be valid when the reply arrives, or get throws
     * outside the try block before any update is sent.
     */
    public final int documentIndex;

    public KycStatusCallback(RegistrationFragment fragment, final int documentIndex) {
        this.fragment = fragment;
        this.documentIndex = documentIndex;
    }

    @Override
    public void onSuccess(String response) {
        Log.e("onSuccessResponse: ", response);
        boolean success = ResponseParser.isSuccess(response);
        fragment.progressBar.setVisibility(View.GONE);
        if (success) {
            int statusCode = ResponseParser.parseStatusCode(response);
            fragment.documents.get(documentIndex).status = statusCode;
            // The status is read back from the document, so the update carries the value that was
            // just parsed.
            int status = fragment.documents.get(documentIndex).status;
            int documentId = fragment.documents.get(documentIndex).documentId;
            boolean active = fragment.documents.get(documentIndex).active;
            try {
                HashMap<String, String> headers = new HashMap<>();
                new SessionPreferences(fragment.context);
                // The user token travels in the Authorization header as a bearer token.
                headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                HashMap<String, String> keys = new HashMap<>();
                String requestBody = NetworkUtils.buildKycUpdateBody(status, documentId, active);
                Log.e("REGISTRATION", "updateKycStatus RequestBody: " + requestBody);
                String mURL = ApiUrls.kycUpdateUrl;
                Log.e("REGISTRATION", "mURL: " + mURL);
                ApiClient.request(fragment.context, mURL, 1, requestBody, keys, headers, new StepSequenceResponseListener(fragment));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String message) {
        fragment.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + message);
    }
}
