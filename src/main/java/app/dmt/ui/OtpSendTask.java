/*
 * Sends the OTP typed into VerifyMobileDialog to the verify-OTP endpoint when run, and
 * VerifyCallback handles the reply. The JSON body combines the dialog's mobile number, channel
 * name, beneficiary id, trimmed OTP text and forBeneficiary flag. The request carries the stored
 * user token as a bearer Authorization header.
 */
package app.dmt.ui;

import app.connectivity.NetworkUtils;

import android.util.Log;


import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;

public class OtpSendTask implements Runnable {
    public final VerifyMobileDialog fragment;

    public OtpSendTask(VerifyMobileDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        VerifyMobileDialog fragment = this.fragment;
        if (fragment == null) {
            throw null;
        }
        try {
            new PrefsHelper(fragment.context);
            HashMap<String, String> headers = new HashMap <>();
            headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
            HashMap<String, String> params = new HashMap <>();
            // The OTP is read when the task runs, not when it is created, so whatever the input
            // holds at that moment is what gets sent.
            String mRequestBody = NetworkUtils.toVerifyOtpJson(fragment.mobileNumber,fragment.channel.channelName,
                    fragment.beneficiaryId, fragment.otpInput.getText().toString().trim(),
                    fragment.forBeneficiary);
            String mURL = ApiUrls.verifyOtpUrl;
            Log.e(VerifyMobileDialog.TAG, "mURL: "+mURL);
            ApiClient.sendRequest(fragment.context, mURL,
                    1, mRequestBody, params,
                    headers, new VerifyCallback(fragment));

            } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
