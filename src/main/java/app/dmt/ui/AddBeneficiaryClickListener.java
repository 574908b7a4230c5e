/*
 * Handles the validate button on the beneficiary registration screen. Once the owner fragment's
 * input passes validateInput, it swaps the button for a progress spinner. It then builds a JSON
 * body from the sender's mobile number and the trimmed account number and IFSC code. That body is
 * sent with the user's bearer token to the beneficiary validation URL, and ValidateAccountCallback
 * gets the reply and restores the button.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PrefsHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AddBeneficiaryClickListener
        implements View.OnClickListener {
    public final BeneficiaryRegistrationFragment owner;

    public AddBeneficiaryClickListener(BeneficiaryRegistrationFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // On invalid input nothing happens, so the button and spinner stay as they were.
        if (owner.validateInput()) {
            String mRequestBody = "";
            owner.btnValidate.setText("");
            owner.progressValidate.setVisibility(View.VISIBLE);
            // Disabling the button stops a second request while one is pending;
            // ValidateAccountCallback turns it back on in both its success and error paths.
            owner.btnValidate.setEnabled(false);
            try {
                PrefsHelper prefsHelper = new PrefsHelper(owner.context);
                HashMap<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
                HashMap<String, String> mParams = new HashMap<>();

                String accountNumber = owner.etAccountNo.getText().toString().trim();
                String ifscCode = owner.etIfsc.getText().toString().trim();
                String senderMobile = owner.mobileNumber;
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("sender_mobile_number", senderMobile);
                    requestBody.put("beneficiary_account_number", accountNumber);
                    requestBody.put("beneficiary_ifsc_code", ifscCode);
                    mRequestBody = requestBody.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String mURL = ApiUrls.validateBeneficiaryUrl;
                Log.e(owner.tag, "mURL: " + mURL);
                // If building the JSON fails, mRequestBody stays the empty string and is still
                // sent.
                ApiClient.sendRequest(owner.context, mURL, 1, mRequestBody, mParams, mHeaders,
                        new ValidateAccountCallback(owner));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
