/*
 * Handles the reply to a registration step update: a success reply fetches either one document by
 * type or the document list, chosen by the reply's response code, while failures hide the owner's
 * progress bar.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class RegistrationStepCallback
        implements ResponseCallback {
    public final RegistrationFragment owner;
    public final int processId;
    public final int stepId;

    public RegistrationStepCallback(RegistrationFragment registrationFragment, int processId, int i) {
        owner = registrationFragment;
        this.processId = processId;
        this.stepId = i;
    }

    @Override
    public void onError(String s) {
        owner.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + s);
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("UpdateSteps R Suces: ", response);
            boolean success = ResponseParser.isSuccess(response);
            // A response code that is not an integer throws here, before the progress bar is
            // touched; the catch only logs it, so the bar keeps whatever state it had.
            int resultCode = Integer.parseInt(ResponseParser.getResponseCode(response));
            // The progress bar is shown here and hidden in onError or when the update fails.
            owner.progressBar.setVisibility(View.VISIBLE);
            if (success) {
                Log.e("REGISTRATION", "onSuccess ProcessID/StepID: " + processId + "/" + stepId);
                // Result code 12 leads to fetchDocumentByType(owner, 2); any other code on success
                // fetches the full document list.
                if (resultCode == 12) {
                    RegistrationFragment.fetchDocumentByType(owner, 2);
                } else {
                    RegistrationFragment.fetchDocumentList(owner);
                }
            } else {
                owner.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
