/*
 * Handles the reply to a KYC document upload for a KycDocumentFragment, working directly on that
 * fragment's public fields. On a successful reply with a true status and a parsed id, it stores
 * the id in pendingCode and gives back the upload button. It then posts a KYC status update whose
 * reply goes to RegistrationCallback. On an error it only resets the upload controls.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;
import app.common2.SessionPreferences;
import app.connectivity.NetworkUtils;

import java.util.HashMap;

public class KycStatusListener implements ResponseCallback {

    public final KycDocumentFragment fragment;

    public KycStatusListener(KycDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        Log.e("onSuccessResponse: ", result);
        boolean isStatus = ResponseParser.getStatus(result);
        // documentProgress is hidden for every success reply, even one with a false status. The
        // button and progressBar are reset only once an id has been parsed.
        fragment.documentProgress.setVisibility(View.GONE);

        if (isStatus) {
            fragment.pendingCode = ResponseParser.parseId(result);
            Log.e("REGISTRATION", ViewUtils.newBuilderWith("onSuccess: ").append(fragment.pendingCode).toString());

            // The null check guards the unboxing of pendingCode into an int below. With no id,
            // neither the controls nor the status request are touched.
            if (fragment.pendingCode != null) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.uploadButton.setText("Save");
                fragment.uploadButton.setEnabled(true);

                // Reports the uploaded document to the KYC status endpoint
                int documentId = fragment.pendingCode;
                try {
                    HashMap<String, String> headerMap = new HashMap<>();
                    new SessionPreferences(fragment.context);
                    headerMap.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                    HashMap<String, String> paramMap = new HashMap<>();
                    // The middle argument 4 is the KYC document id of the video, beside the
                    // uploaded file's id and the registrationId flag.
                    String request = NetworkUtils.buildKycUpdateBody(documentId, 4, fragment.registrationId);
                    Log.e("REGISTRATION", "updateKycStatus RequestBody: " + request);
                    String mURL = ApiUrls.kycUpdateUrl;
                    Log.e("REGISTRATION", "mURL: " + mURL);
                    // Any exception while building the request is only printed, so the user sees
                    // no error for it.
                    ApiClient.request(fragment.context, mURL, 1, request, paramMap, headerMap, new RegistrationCallback(fragment));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        fragment.documentProgress.setVisibility(View.GONE);
        // Gives the upload button back so the user can try again.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.uploadButton.setText("Save");
        fragment.uploadButton.setEnabled(true);
        Log.e("REGISTRATION", "onErrorResponse: " + error);
    }
}
