/*
 * Handles the account-details response for VirtualAccountFragment2, and both outcomes first call
 * showContent. A successful response is parsed into accountDetails and bound to the screen, while
 * a transport error is shown in a status dialog.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class DetailsResponseCallback implements ResponseCallback {
    public final VirtualAccountFragment2 owner;

    public DetailsResponseCallback(VirtualAccountFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // Any exception from parsing or binding is only printed, so a malformed response leaves
        // the content visible with no details bound.
        try {
            owner.showContent();

            Log.e("onSuccessResponse: ", response);

            boolean isSuccess = ResponseParser.isSuccess(response);

            if (isSuccess) {
                owner.accountDetails = ResponseParser.parseAccountDetails(response);
                // accountDetails is still overwritten when parsing yields null, but
                // bindAccountDetails is then skipped.
                if (owner.accountDetails != null) {
                    VirtualAccountFragment2.bindAccountDetails(owner);
                }

            } else {
                ResponseParser.getErrorMessage(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String serverResponse) {
        owner.showContent();
        ViewUtils.logErrorConcat("onErrorResponse: ", serverResponse, VirtualAccountFragment2.TAG);
        if (serverResponse != null) {
            AppUtils.showStatusDialog(owner.context, "Error", serverResponse, 0);
        }
    }
}
