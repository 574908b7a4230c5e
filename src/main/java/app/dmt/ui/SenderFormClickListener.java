/*
 * Validates the sender registration form and, when every field passes, posts the sender details as
 * JSON to the registration URL with the user's bearer token. The reply goes to a
 * SenderStatusCallback. While the request runs, the button is blanked and disabled and the
 * progress bar is shown; SenderStatusCallback restores them when the reply or the error arrives.
 */
package app.dmt.ui;

import app.connectivity.NetworkUtils;

import android.util.Log;
import android.view.View;

import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PhoneValidator;
import app.dmt.network.PrefsHelper;

import app.helpers.ViewUtils;

import java.util.HashMap;

public class SenderFormClickListener implements View.OnClickListener {
    public final SenderRegistrationFragment fragment;

    public SenderFormClickListener(SenderRegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order (mobile, first name, last name, address) and stop at the first
        // failure, so each click shows an error on one field at most.
        boolean isValidInput = true;
        if (!PhoneValidator.isValidMobileNumber(fragment.mobileEdit.getText().toString().trim())) {
            fragment.mobileLayout.setError("Please enter valid mobile");
            isValidInput = false;
        } else if (ViewUtils.isTrimmedEmpty(fragment.firstNameEdit)) {
            fragment.firstNameLayout.setError("Please enter valid first name");
            isValidInput = false;
        } else if (ViewUtils.isTrimmedEmpty(fragment.nameEdit)) {
            fragment.nameLayout.setError("Please enter valid last name");
            isValidInput = false;
        } else if (ViewUtils.isTrimmedEmpty(fragment.addressEdit)) {
            fragment.addressLayout.setError("Please enter valid address");
            isValidInput = false;
        }

        if (isValidInput) {
            // The label is blanked and the button disabled so a second tap cannot send a duplicate
            // request while the progress bar is showing.
            fragment.registerButton.setText("");
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.registerButton.setEnabled(false);

            try {
                // A PrefsHelper is built with the fragment's context before the static
                // getUserToken call reads the token; the instance itself is not kept.
                new PrefsHelper(fragment.context);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
                // No query parameters are sent; all sender details go in the JSON body.
                HashMap<String, String> params = new HashMap<>();

                // Each field is trimmed again here, so the body carries the same values that were
                // validated above.
                String requestBody = NetworkUtils.toRegisterSenderJson(fragment.mobileEdit.getText().toString().trim(),
                        fragment.firstNameEdit.getText().toString().trim(),
                        fragment.nameEdit.getText().toString().trim(),
                        fragment.addressEdit.getText().toString().trim(),
                        fragment.channel.channelName);
                Log.e(fragment.logTag, "mRequestBody: " + requestBody);

                String mURL = ApiUrls.registerSenderUrl;
                Log.e(fragment.logTag, "mURL: " + mURL);
                // 1 = POST
                ApiClient.sendRequest(fragment.context, mURL, 1, requestBody, params, headers,
                        new SenderStatusCallback(fragment));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
