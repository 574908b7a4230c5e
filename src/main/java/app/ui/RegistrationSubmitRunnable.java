/*
 * Starts sign-up from PincodeFormFragment. It sends an OTP request for the entered mobile number
 * and email, then packs every form value into a B2BUser. That user becomes the "B2BUser" argument
 * of the fragment's inviteCodeHelper dialog, which is then shown. The dialog opens right after the
 * request is queued, without waiting for OtpSendCallback.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;

import app.connectivity.NetworkUtils;
import app.helpers.ViewUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.data.model.B2BUser;

import java.util.HashMap;
import java.util.Map;

public class RegistrationSubmitRunnable implements Runnable {
    public final PincodeFormFragment owner;

    public RegistrationSubmitRunnable(PincodeFormFragment signUpContactFragment) {
        this.owner = signUpContactFragment;
    }

    @Override
    public void run() {
        PincodeFormFragment signUpContactFragment = this.owner;
        try {
            String trim = signUpContactFragment.mobileEdit.getText().toString().trim();
            String trim2 = signUpContactFragment.emailEdit.getText().toString().trim();
            // Both maps stay empty, so this request carries no bearer token.
            Map<String, String> hashMap = new HashMap<>();
            Map<String, String> hashMap2 = new HashMap<>();
            String requestBody = NetworkUtils.buildSignupOtpBody(trim, trim2);
            Log.e("REGISTRATION", "mRequestBody: " + requestBody);
            String mURL = ApiUrls.generateOtpUrl;
            Log.e("REGISTRATION", "mURL: " + mURL);
            // Method code 1 sends the OTP body built from the trimmed mobile number and email.
            ApiClient.request(signUpContactFragment.context, mURL, 1, requestBody, hashMap2, hashMap, new OtpSendCallback(signUpContactFragment));
        } catch (Exception e1) {
            // Even if building the request fails, the code below still runs and the dialog opens.
            e1.printStackTrace();
        }
        B2BUser mUser = new B2BUser();
        mUser.email = ViewUtils.getTrimmedText(this.owner.emailEdit);
        mUser.mobile = ViewUtils.getTrimmedText(this.owner.mobileEdit);
        mUser.password = ViewUtils.getTrimmedText(this.owner.passwordEdit);
        mUser.inviteCode = ViewUtils.getTrimmedText(this.owner.inviteCodeEdit);
        mUser.pincode = ViewUtils.getTrimmedText(this.owner.pincodeEdit);
        // pincodeId comes from the selected popup entry, while pincode holds the typed text.
        mUser.pincodeId = this.owner.selectedPincode;
        mUser.userPin = ViewUtils.getTrimmedText(this.owner.userPinEdit);
        mUser.latitude = this.owner.latitude;
        mUser.longitude = this.owner.longitude;
        // A new user starts with approval, KYC and active status all set to 0.
        mUser.approvalStatus = 0;
        mUser.kycStatus = 0;
        mUser.activeStatus = 0;
        Bundle bundle = new Bundle();
        bundle.putParcelable("B2BUser", mUser);
        this.owner.inviteCodeHelper.setArguments(bundle);
        this.owner.inviteCodeHelper.show(this.owner.getChildFragmentManager(), "REGISTRATION");
    }
}
