/*
 * Copies the business and bank inputs of a BusinessDetailsFragment into its B2BUser, then sends
 * that user as a request body to the business-details save endpoint. The response goes to a
 * NextStepResponseListener along with the fragment and the updated user. Reading the inputs and
 * sending happen in one run, so the body reflects the field values at that moment.
 */
package app.ui;

import android.util.Log;

import app.helpers.ViewUtils;

import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.connectivity.NetworkUtils;
import app.data.model.B2BUser;
import app.data.model.BankItem;

import java.util.HashMap;

public class RegistrationSubmitTask implements Runnable {
    public final BusinessDetailsFragment source;

    public RegistrationSubmitTask(BusinessDetailsFragment activity) {
        this.source = activity;
    }

    @Override
    public void run() {
        BusinessDetailsFragment activity = this.source;
        // Text inputs are read through ViewUtils.getTrimmedInput into the matching B2BUser fields.
        activity.b2bUser.businessName = ViewUtils.getTrimmedInput(activity.businessNameInput);
        BusinessDetailsFragment activity2 = this.source;
        activity2.b2bUser.address = ViewUtils.getTrimmedInput(activity2.addressInput);
        BusinessDetailsFragment activity3 = this.source;
        activity3.b2bUser.gst = ViewUtils.getTrimmedInput(activity3.gstInput);
        BusinessDetailsFragment activity4 = this.source;
        activity4.b2bUser.pan = ViewUtils.getTrimmedInput(activity4.panInput);
        BusinessDetailsFragment activity5 = this.source;
        B2BUser b2bUser = activity5.b2bUser;
        // Bank name, code and IFSC come from the fragment's selectedBank rather than from text
        // inputs. selectedBank must be set before run, because its fields are read here, outside
        // the try block.
        BankItem bankItem = activity5.selectedBank;
        b2bUser.bankName = bankItem.name;
        b2bUser.bankCode = bankItem.code;
        b2bUser.ifsc = bankItem.ifsc;
        b2bUser.accountHolder  = ViewUtils.getTrimmedInput(activity5.accountHolderInput);
        BusinessDetailsFragment activity6 = this.source;
        activity6.b2bUser.accountNumber  = ViewUtils.getTrimmedInput(activity6.accountNumberInput);
        BusinessDetailsFragment activity7 = this.source;
        B2BUser b2bUser2 = activity7.b2bUser;
        // b2bUser and b2bUser2 are the same object, the fragment's b2bUser, so the body built
        // below carries every field set above.
        b2bUser2.pincode = activity7.pincode;

        try {
            BusinessDetailsFragment registrationActivity = this.source;
            new SessionPreferences(registrationActivity.context);
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> params = new HashMap<>();
            // Only the body length is logged, not its contents.
            final String mRequestBody = NetworkUtils.buildBusinessDetailsBody(b2bUser2);
            Log.e("REGISTRATION", "mRequestBody length: " + mRequestBody.length());

            final String mURL = ApiUrls.businessDetailsSaveUrl;

            Log.e("REGISTRATION", "mURL: " + mURL);
            // Sends with method code 1 and the built body, whereas the fetch calls in
            // RegistrationFragment pass 0 and an empty body.
            ApiClient.request(registrationActivity.context, mURL, 1, mRequestBody, params, header, new NextStepResponseListener(registrationActivity, b2bUser2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
