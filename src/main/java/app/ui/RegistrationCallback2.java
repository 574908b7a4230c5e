/*
 * Handles the reply to a registration request for the registration fragment. On success it shows
 * the progress bar and, 500 ms later, calls loadDocumentPreview with 1 and 5. This happens whether
 * or not the response parses as a success; a success only adds a log line with processId. On error
 * it hides the progress bar and logs the message.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class RegistrationCallback2 implements ResponseCallback {

    public final RegistrationFragment owner;
    public final int processId;

    public RegistrationCallback2(RegistrationFragment owner, int processId) {
        this.owner = owner;
        this.processId = processId;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            owner.progressBar.setVisibility(View.VISIBLE);

            // new Handler() binds to the calling thread's looper. If onSuccess runs on a thread
            // without one, the constructor throws and the catch below swallows it, so no preview
            // is loaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegistrationFragment.loadDocumentPreview(owner, 1, 5);
                }
            }, 500);

            if (ResponseParser.isSuccess(response)) {
                Log.e(
                        "REGISTRATION",
                        "onSuccess ProcessID: " + processId
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        owner.progressBar.setVisibility(View.GONE);
        Log.e("REGISTRATION", "onErrorResponse: " + error);
    }

}
