/*
 * Handles a KYC document upload response. Both callbacks hide the document spinner. A success
 * stores the returned document name on the owner, and a request error shows a dialog with the raw
 * error text.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class RegistrationResponseListener implements ResponseCallback {
    public final KycDocumentFragment owner;

    public RegistrationResponseListener(KycDocumentFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            Log.e("onSuccessResponse: ", s);
            owner.documentProgress.setVisibility(View.GONE);
            if (ResponseParser.isSuccess(s)) {
                // An unsuccessful response leaves documentName unchanged and shows nothing.
                owner.documentName = ResponseParser.getDocumentName(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        Log.e("REGISTRATION", "onErrorResponse: " + s);
        owner.documentProgress.setVisibility(View.GONE);
        AppUtils.showStatusDialog(owner.context, "Message", s, 2);
    }
}
