/*
 * Handles the final KYC submission response. On success it logs the process and step ids it was
 * built with and shows the completion dialog through KycDocumentFragment. An unsuccessful response
 * or a request error produces only a log line, with no dialog.
 */
package app.ui;

import android.util.Log;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class KycCompletionResponseListener implements ResponseCallback {
    public final KycDocumentFragment owner;
    /**
     * The process and step ids are used only for the success log line.
     */
    public final int processId;
    public final int stepId;

    public KycCompletionResponseListener(KycDocumentFragment fragment, int processId, int stepId) {
        owner = fragment;
        this.processId = processId;
        this.stepId = stepId;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            // Check if the response is success or not
            if (ResponseParser.isSuccess(s)) {
                Log.e("REGISTRATION", "onSuccess ProcessID/StepID: " + processId + "/" + stepId);
                KycDocumentFragment.showStatusDialog(owner, "Congratulations!",
                        "You have successfully completed the KYC process from your end.\nWe will verify the details submitted and activate your account in 2-3 working days.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e("REGISTRATION", "onErrorResponse: " + s);
    }
}
