/*
 * Validates the beneficiary form on submit and, if it passes, locks the button and starts the next
 * request. Type 1 needs an amount between 100 and the available balance, and it first queries the
 * service charge through ServiceChargeCallback. Other types go straight to registerBeneficiary
 * with the agreement flag. The isRegistrationStep flag set here records on the form which path was
 * taken.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.helpers.ViewUtils;

import app.dmt.api.ApiUrls;
import app.dmt.network.ApiClient;
import app.dmt.network.PhoneValidator;
import app.dmt.network.PrefsHelper;
import app.dmt.network.UiUtils;

import java.util.HashMap;

public class TransferSubmitListener implements View.OnClickListener {
    public final BeneficiaryRegistrationFragment form;

    public TransferSubmitListener(BeneficiaryRegistrationFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        BeneficiaryRegistrationFragment fragment = this.form;
        // The form's own checks run first; the name, mobile and amount checks below run only if
        // those pass, and they stop at the first failure.
        boolean isValid = fragment.validateInput();
        if (isValid) {
            // The trimmed name needs at least five characters, so "abcd" is rejected and "abcde"
            // is accepted.
            if (ViewUtils.trimmedLength(fragment.etAccountHolderName) < 5) {
                fragment.showSnackbar("Please enter valid Account Holder Name");
                isValid = false;
            } else if (!PhoneValidator.isValidMobileNumber(fragment.etMobileNumber.getText().toString().trim())) {
                fragment.showSnackbar("Please enter valid mobile");
                isValid = false;
            } else if (fragment.selectedBeneficiaryType.statusId == 1) {
                if (ViewUtils.isTrimmedEmpty(fragment.etAmount)) {
                    UiUtils.showStatusDialog(fragment.context, "Error", "Please enter amount", 0);
                    isValid = false;
                } else {
                    double etValue;
                    try {
                        etValue = Double.parseDouble(fragment.etAmount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // NaN fails both comparisons below, so unparseable text such as "12a" is
                        // rejected just like an out-of-range amount.
                        etValue = Double.NaN;
                    }
                    // With availableBalance 5000, the amounts 100 and 5000 pass, while 99.5 and
                    // 5000.01 show the error dialog with the limit appended.
                    if (!(etValue >= 100.0d) || !(etValue <= fragment.availableBalance)) {
                        UiUtils.showStatusDialog(fragment.context, "Error", ViewUtils.newBuilderWith("Transfer amount should be more than 100 and less than available limit ").append(fragment.availableBalance).toString(), 0);
                        isValid = false;
                    }
                }
            }
        }
        if (isValid) {
            // Clearing the label, showing the spinner and disabling the button keeps a second tap
            // from sending a duplicate request.
            this.form.btnSubmit.setText("");
            this.form.progressSubmit.setVisibility(View.VISIBLE);
            this.form.btnSubmit.setEnabled(false);
            fragment = this.form;
            if (fragment.selectedBeneficiaryType.statusId == 1) {
                fragment.isRegistrationStep = true;
            } else {
                fragment.isRegistrationStep = false;
            }
            fragment = this.form;
            if (fragment.isRegistrationStep) {
                try {
                    new PrefsHelper(fragment.context);
                    HashMap<String, String> headerf = new HashMap<>();
                    headerf.put("Authorization", "Bearer " + PrefsHelper.getUserToken());
                    HashMap<String, String> myMap = new HashMap<>();
                    String serviceCharge = fragment.etAmount.getText().toString().trim();
                    // spaces in the channel name are encoded for the URL path
                    String mURL = ApiUrls.serviceChargeUrl + fragment.channel.channelName.replaceAll("\\s", "%20") + "/" + serviceCharge;
                    Log.e(fragment.tag, "mURL: " + mURL);
                    // The parameter map is empty; the amount and channel travel in the URL path
                    // and the token in the header.
                    ApiClient.sendRequest(fragment.context, mURL, 0, "", myMap, headerf, new ServiceChargeCallback(fragment));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fragment.registerBeneficiary(fragment.agreed);
            }
        }
    }
}
