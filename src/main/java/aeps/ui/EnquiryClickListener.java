/*
 * Handles the main form's balance-enquiry button. It validates the Aadhaar, mobile, bank and
 * consent inputs in order and, when all pass, packs them into arguments for a ScannerTypeFragment,
 * hands that fragment to the form's listener and clears the inputs. The form supplies both the
 * input widgets and shared values such as the selected bank id, device number and location.
 */
package aeps.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.res.Strings;
import app.common.AadhaarValidator;
import app.common.AppUtils;

import java.util.Objects;

public class EnquiryClickListener implements View.OnClickListener {
    public final AepsMainFragment form;
    public final View view;
    public EnquiryClickListener(AepsMainFragment form, View view) {
        this.form = form;
        this.view = view;
    }
    public void onClick(View v) {

        form.balanceEnquiryButton.setEnabled(false);

        // Re-enable shortly afterwards to block double taps
        new Handler().postDelayed(() ->
                form.balanceEnquiryButton.setEnabled(true), 400);

        // bankNameText is shared with the form and is sent below as the transaction type, so this
        // label tells the scanner screen which operation is running.
        form.bankNameText = "Enquiry";
        String aadhaarNumberStr = Objects.requireNonNull(form.aadhaarInput.getText()).toString().trim().replace("-", "");
        String contactNumberStr = Objects.requireNonNull(form.contactInput.getText()).toString().trim();
        String amountStr = Objects.requireNonNull(form.amountInput.getText()).toString().trim();
        String bankNameString = Objects.requireNonNull(AepsMainFragment.bankNameInput.getText()).toString().trim();

        Boolean test = true;

        // Only the first failing check reports an error: an invalid Aadhaar together with an empty
        // mobile number shows just the Aadhaar error.
        if (!AadhaarValidator.isValid(aadhaarNumberStr)) {
            form.aadhaarLayout.setError(form.getResources().getText(Strings.aadhaarError));
            test = false;
        } else if (contactNumberStr.length() != 10) {
            form.contactLayout.setError(form.getResources().getText(Strings.mobileError));
            test = false;
        } else if (bankNameString.equalsIgnoreCase("")) {
            form.bankLayout.setError(form.getString(Strings.spinnerError));
            test = false;
        } else if (bankNameString.isEmpty()) {
            form.bankLayout.setError(form.getString(Strings.spinnerError));
            test = false;
        } else if (bankNameString.equalsIgnoreCase(form.getString(Strings.last_used_banks))) {
            form.bankLayout.setError(form.getString(Strings.spinnerError));
            test = false;
        } else {
            form.bankLayout.setError(null);
            // Consent is checked only after every field passes, and a failure shows an alert
            // rather than a field error.
            if (!form.consentCheckbox.isChecked()) {
                form.showCustomAlert(view, form.getString(Strings.consentError));
                test = false;
            }
        }

        if (test) {
            String aadhaarNumber = form.aadhaarInput.getText().toString().trim().replace("-", "");
            String mobileNumber = form.contactInput.getText().toString().trim();
            String amount = form.amountInput.getText().toString().trim();
            String remark = form.remarkInput.getText().toString().trim();

            Fragment scannerFragment = new ScannerTypeFragment();
            Bundle bundle = new Bundle();
            // These keys must match the ones ScannerTypeFragment reads in onViewCreated, spelling
            // included.
            bundle.putString("aadhar_number", aadhaarNumber);
            bundle.putString("mobile", mobileNumber);
            bundle.putString("bank_id", AepsMainFragment.selectedBankId);
            bundle.putString("transaction_type", form.bankNameText);
            bundle.putString("IMEINo", form.imeiNumber);
            bundle.putString("latitude", form.latitude);
            bundle.putString("longitude", form.longitude);
            // An enquiry always sends an amount of "0", whatever the amount field holds.
            bundle.putString("amount", "0");
            bundle.putString("Remark", remark);

            scannerFragment.setArguments(bundle);
            form.listener.onFragmentAttached(scannerFragment);

            // Inputs are cleared only after the fragment has been handed off, because the values
            // above are read from them.
            AppUtils.clearInputs((ViewGroup) view);

        }


    }
}
