/*
 * Handles the reply to a virtual-account check for VirtualAccountFragment2. Both the reply and the
 * error paths first call showContent. A success reply that reports an existing account goes on to
 * fetchAccountDetails, and one without an account shows an error dialog. A transport error shows
 * its message when there is one.
 */
package app.ui;

import android.util.Log;

import app.common2.AppUtils;
import app.common2.ResponseCallback;
import app.common2.ResponseParser;

public class VirtualAccountCallback implements ResponseCallback {
    public final VirtualAccountFragment2 fragment;

    public VirtualAccountCallback(VirtualAccountFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            fragment.showContent();
            Log.e("onSuccessResponse: ", response);

            if (ResponseParser.isSuccess(response)) {
                if (ResponseParser.hasVirtualAccount(response)) {
                    Log.e(VirtualAccountFragment2.TAG, "VA Exist: ");
                    VirtualAccountFragment2.fetchAccountDetails(fragment);
                } else {
                    Log.e(VirtualAccountFragment2.TAG, "VA Not Exist: ");
                    AppUtils.showStatusDialog(fragment.context, "Error", "Unable to fetch account details",0);
                }
            } else {
                ResponseParser.getMessage(response);
            }
        } catch (Exception e) {
            // Parsing failures are only printed, after showContent has already run.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        fragment.showContent();
        Log.e(VirtualAccountFragment2.TAG, "onErrorResponse: " + error);
        if (error != null) {
            AppUtils.showStatusDialog(fragment.context, "Error", error, 0);
        }
    }
}
