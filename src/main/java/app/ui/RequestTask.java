package app.ui;

import android.util.Log;

import app.util.ViewUtils;
import c.f.a.c.e.s.e_2;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;

import java.util.HashMap;
import java.util.Map;

public class RequestTask implements Runnable {

    public final RegistrationFlow owner;

    public RequestTask(RegistrationFlow owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.userDetails.firstName = ViewUtils.textOf(owner.firstNameEdit);
        owner.userDetails.lastName = ViewUtils.textOf(owner.lastNameEdit);
        owner.userDetails.address = ViewUtils.textOf(owner.addressEdit);
        owner.userDetails.addressPincode = owner.selectedPincode;
        owner.userDetails.pan = ViewUtils.textOf(owner.panEdit);
        owner.userDetails.dateOfBirth = ViewUtils.textOf(owner.dobEdit);
        B2BUser mUser = owner.userDetails;
        RegistrationFlow owner1 = owner;

        try {
            new SessionPreferences(owner1.context);

            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            Map<String, String> headers = new HashMap<>();
            String mRequestBody = e_2.f0(mUser);

            Log.e(owner1.logTag, "mRequestBody: " + mRequestBody);

            String mURL = ApiUrls.personalDetailsSaveUrl;
            Log.e(owner1.logTag, "mURL: " + mURL);

            ApiClient.request(owner1.context, mURL, 1, mRequestBody, headers, params, new BusinessNavCallback(owner1, mUser));

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
