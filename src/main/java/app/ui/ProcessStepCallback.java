/*
 * Handles replies to process-step updates sent by the personal details fragment, chaining the next
 * step request and logging the result.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProcessStepCallback implements ResponseCallback {

    public final int stepId;

    public final int processId;

    public final PersonalDetailsFragment owner;

    /**
     * The second argument is stored in stepId and the third in processId; stepId picks the next
     * request and processId is only logged.
     */
    public ProcessStepCallback(PersonalDetailsFragment owner, int processId, int i) {
        this.owner = owner;
        this.stepId = processId;
        this.processId = i;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // Step 1 calls sendProcessRequest with 1, 2 and step 2 with 1, 3; the chain runs
            // whether or not the reply reports success, and any other step ends it.
            if (stepId == 1)
                PersonalDetailsFragment.sendProcessRequest(owner, 1, 2);
            if (stepId == 2)
                PersonalDetailsFragment.sendProcessRequest(owner, 1, 3);
            if (ResponseParser.isSuccess(response)) {
                Log.e(owner.logTag, "onSuccess ProcessID/StepID: " + processId + "/" + stepId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String str) {
        ViewUtils.logErrorConcat("onErrorResponse: ", str, owner.logTag);
    }
}
