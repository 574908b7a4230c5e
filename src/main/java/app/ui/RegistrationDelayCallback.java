/*
 * Response callback for a business details registration request. On success it schedules
 * fetchBusinessData for the owner and logs processId only when the response parses as a success.
 * On error it only logs the message and changes no views.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

/**
 * After 400 ms this records step 4 of process 1 (fetchBusinessData), whether or not the response
 * reported success.
 */
public class RegistrationDelayCallback implements ResponseCallback {

    public final BusinessDetailsFragment owner;
    public final int processId;

    public RegistrationDelayCallback(BusinessDetailsFragment owner, int processId) {
        this.owner = owner;
        this.processId = processId;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // Handler() with no arguments uses the current thread's looper. On a thread without
            // one the constructor throws, and the catch prevents the delayed fetch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusinessDetailsFragment.fetchBusinessData(owner, 1, 4);
                }
            }, 400);

            if (ResponseParser.isSuccess(response)) {
                Log.e("REGISTRATION", "onSuccess ProcessID: " + processId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // Nothing is reset here, so any progress or button state the owner set before the request
        // stays as it was.
        ViewUtils.logErrorConcat("onErrorResponse: ", error, "REGISTRATION");
    }

}
