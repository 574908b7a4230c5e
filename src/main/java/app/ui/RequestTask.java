/*
 * Saves the details entered in PersonalDetailsFragment. It copies the trimmed form fields into the
 * fragment's userDetails, then posts them with the bearer token to the personal-details URL.
 * BusinessNavCallback receives the fragment and the user.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;
import app.connectivity.NetworkUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.B2BUser;

import java.util.HashMap;
import java.util.Map;

public class RequestTask implements Runnable {

    public final PersonalDetailsFragment owner;

    public RequestTask(PersonalDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The fields are written straight into owner.userDetails, so they stay updated even if the
        // request below fails.
        owner.userDetails.firstName = ViewUtils.getTrimmedText(owner.firstNameEdit);
        owner.userDetails.lastName = ViewUtils.getTrimmedText(owner.lastNameEdit);
        owner.userDetails.address = ViewUtils.getTrimmedText(owner.addressEdit);
        // addressPincode takes the selected pincode id, not typed text.
        owner.userDetails.addressPincode = owner.selectedPincode;
        owner.userDetails.pan = ViewUtils.getTrimmedText(owner.panEdit);
        owner.userDetails.dateOfBirth = ViewUtils.getTrimmedText(owner.dobEdit);
        // This is the same object as owner.userDetails, not a copy, so the callback sees every
        // later change made to it.
        B2BUser mUser = owner.userDetails;
        PersonalDetailsFragment owner1 = owner;

        try {
            new SessionPreferences(owner1.context);

            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            Map<String, String> headers = new HashMap<>();
            String mRequestBody = NetworkUtils.buildPersonalDetailsBody(mUser);

            // Only the body's length is logged.
            Log.e(owner1.logTag, "mRequestBody length: " + mRequestBody.length());

            String mURL = ApiUrls.personalDetailsSaveUrl;
            Log.e(owner1.logTag, "mURL: " + mURL);

            ApiClient.request(owner1.context, mURL, 1, mRequestBody, headers, params, new BusinessNavCallback(owner1, mUser));

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
