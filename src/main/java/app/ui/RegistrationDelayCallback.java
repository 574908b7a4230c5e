package app.ui;

import android.os.Handler;
import android.util.Log;

import text.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

/**
 * After 400 ms this loads document image 1 of 4, whether or not the response reported success.
 */
public class RegistrationDelayCallback implements ResponseCallback {

    public final RegistrationActivity owner;
    public final int processId;

    public RegistrationDelayCallback(RegistrationActivity owner, int processId) {
        this.owner = owner;
        this.processId = processId;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // Handler() with no Looper is bound to the calling thread, so this must be called on a
            // thread that has a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegistrationActivity.loadDocumentImage(owner, 1, 4);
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
        ViewUtils.logError("onErrorResponse: ", error, "REGISTRATION");
    }

}
