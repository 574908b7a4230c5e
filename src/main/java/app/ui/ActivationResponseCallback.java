/*
 * Handles the server reply after a KYC activation step for KycDocumentFragment. It first hides the
 * document progress bar. On a successful reply it then either shows the "under process" dialog, or
 * shows the progress bar again and asks the fragment to fetch the registration status. A failed
 * reply only leaves the progress bar hidden.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ActivationResponseCallback implements ResponseCallback {

    public final KycDocumentFragment fragment;
    /**
     * Used only in the success log line.
     */
    public final int processId;

    public ActivationResponseCallback(KycDocumentFragment fragment, final int processId) {
        this.fragment = fragment;
        this.processId = processId;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            fragment.documentProgress.setVisibility(View.GONE);
            boolean success = ResponseParser.isSuccess(response);
            if (success) {
                Log.e("REGISTRATION", "onSuccess ProcessID: " + processId);
                String completedOn = ResponseParser.parseCompletedOn(response);
                // For a rejected KYC the fragment's own completedOn flag decides which branch
                // runs, and the completedOn value parsed from this response is not consulted.
                if (fragment.kycRejected) {
                    if (fragment.completedOn) {
                        KycDocumentFragment.showStatusDialog(fragment, "Thank You", "Your account activation is under process.We appreciate your patience and will update you as soon as your account gets activated");
                    } else {
                        fragment.documentProgress.setVisibility(View.VISIBLE);
                        KycDocumentFragment.fetchRegistrationStatus(fragment);
                    }
                } else if (completedOn == null) {
                    Log.e("REGISTRATION", "completedOn NULL:");
                    fragment.documentProgress.setVisibility(View.VISIBLE);
                    KycDocumentFragment.fetchRegistrationStatus(fragment);
                } else {
                    Log.e("REGISTRATION", "completedOn NOT NULL:");
                    KycDocumentFragment.showStatusDialog(fragment, "Thank You", "Your account activation is under process.We appreciate your patience and will update you as soon as your account gets activated");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        ViewUtils.logErrorConcat("onErrorResponse: ", s, "REGISTRATION");
        fragment.documentProgress.setVisibility(View.GONE);
    }
}
