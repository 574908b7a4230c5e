/*
 * Logs the outcome of a business-details step update under the REGISTRATION tag, with the process
 * and step ids given at construction; it changes no views and sends no further requests.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class StepLogCallback
        implements ResponseCallback {

    public final int processId;

    public final int stepId;

    public StepLogCallback(BusinessDetailsFragment _this, int i, int i2) {
        this.processId = i;
        this.stepId = i2;
    }

    @Override
    public void onError(String str) {
        ViewUtils.logErrorConcat("onErrorResponse: ", str, "REGISTRATION");
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e("onSuccessResponse: ", response);
            // A reply that is not a success is only logged raw above.
            if (ResponseParser.isSuccess(response)) {
                Log.e("REGISTRATION", "onSuccess ProcessID/StepID: " + processId + "/" + stepId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
