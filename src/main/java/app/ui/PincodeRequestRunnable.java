/*
 * Sends the OTP verification request for an OtpVerifyDialog when run. The body is built from the
 * dialog's mobile number and the trimmed code in its pin view, and is sent to verifyOtpUrl with
 * method code 1 and no headers. The reply goes to VerifyResponseListener, and any failure while
 * building the request is only printed.
 */
package app.ui;

import android.util.Log;

import app.connectivity.NetworkUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;

import java.util.HashMap;

public class PincodeRequestRunnable implements Runnable {

    public final OtpVerifyDialog owner;

    public PincodeRequestRunnable(OtpVerifyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> mHeaders = new HashMap<>();

            HashMap<String, String> params = new HashMap<String, String>();

            String mRequestBody = NetworkUtils.buildOtpBody(owner.mobileNumber
                    , owner.pinView.getText().toString().trim());

            String mURL = ApiUrls.verifyOtpUrl;

            Log.e(OtpVerifyDialog.TAG, "mURL: " + mURL);

            int requestMethod = 1;

            ApiClient.request(owner.context, mURL, requestMethod, mRequestBody, params,
                    mHeaders, new VerifyResponseListener(owner));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
