/*
 * Receives the current-process status for PersonalDetailsFragment. Each onSuccess call schedules a
 * process update for process 1, step 1, 400 ms later.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class ProcessStatusCallback implements ResponseCallback {
    public final PersonalDetailsFragment owner;
    public final int processId;

    public ProcessStatusCallback(PersonalDetailsFragment flow, int id) {
        this.owner = flow;
        this.processId = id;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);

            // The update is scheduled before the body is checked, so it is sent even when the
            // response reports failure. Its fixed arguments do not depend on processId, which is
            // only logged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PersonalDetailsFragment.sendProcessRequest(owner, 1, 1);
                }
            }, 400);

            boolean isSuccess = ResponseParser.isSuccess(response);
            if (isSuccess) {
                Log.e(owner.logTag, "onSuccess ProcessID: " + processId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response) {
        // A transport error is only logged, and no update is sent.
        ViewUtils.logErrorConcat("onErrorResponse: ", response, owner.logTag);
    }
}
