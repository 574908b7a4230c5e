/*
 * Handles the main form's next button for statement and withdrawal requests. It picks the
 * transaction type from the checked card and validates the inputs in a fixed order, with amount
 * rules that apply only to withdrawals. On success it passes the values to a new
 * ScannerTypeFragment through the form's listener, then clears the inputs. It reads and writes the
 * same form fields as the enquiry button.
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

public class TransferSubmitListener implements View.OnClickListener {
    public final AepsMainFragment form;
    public final View view;
    public TransferSubmitListener(AepsMainFragment form, View view) {
        this.form = form;
        this.view = view;
    }

    public void onClick(View v) {

        form.nextButton.setEnabled(false);

        // Re-enable shortly afterwards to block double taps
        new Handler().postDelayed(() ->
                form.nextButton.setEnabled(true), 400);

        // If both cards are checked, the later check wins and the type is "Withdrawal". If neither
        // is checked, bankNameText keeps whatever value it already had, such as "Enquiry" from the
        // enquiry button.
        if (form.balanceEnqCard.isChecked()) {
            form.bankNameText = "Statement";
        }

        if (form.cashWithdrawalCard.isChecked()) {
            form.bankNameText = "Withdrawal";
        }

        // Dashes added by the Aadhaar formatter are removed before validation.
        String aadhaarNumberStr = Objects.requireNonNull(form.aadhaarInput.getText()).toString().trim().replace("-", "");
        String contactNumberStr = Objects.requireNonNull(form.contactInput.getText()).toString().trim();
        String amountStr = Objects.requireNonNull(form.amountInput.getText()).toString().trim();
        String bankNameString = Objects.requireNonNull(AepsMainFragment.bankNameInput.getText()).toString().trim();


        Boolean test = true;

        // Checks stop at the first failure, so only one field shows an error per tap.
        if (!AadhaarValidator.isValid(aadhaarNumberStr)) {

            form.aadhaarLayout.setError(form.getResources().getText(Strings.aadhaarError));
            test = false;
        } else if (contactNumberStr.length() != 10) {
            form.contactLayout.setError(form.getResources().getText(Strings.mobileError));
            test = false;
        } else if (form.bankNameText.equals("Withdrawal")) {
            if (amountStr.isEmpty() && amountStr.equalsIgnoreCase("")) {
                form.amountLayout.setError(form.getResources().getText(Strings.amountError));
                test = false;
            } else if (!(Long.valueOf(amountStr) >= 100)) {
                form.amountLayout.setError(form.getResources().getText(Strings.amountMinError));
                test = false;
            } else if (!(Long.valueOf(amountStr) <= 10000)) {
                form.amountLayout.setError(form.getResources().getText(Strings.amountMaxError));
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
                if (!form.consentCheckbox.isChecked()) {
                    form.showCustomAlert(view, form.getString(Strings.consentError));
                    test = false;
                }
            }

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

            // An empty amount field is sent as "0".
            if (amount.length() <= 0) {
                amount = "0";
            }

            // A checked balance card forces the amount to "0", whatever the field holds.
            if (form.balanceEnqCard.isChecked()) {
                amount = "0";
            }

            Fragment scannerFragment = new ScannerTypeFragment();
            Bundle bundle = new Bundle();
            // These keys must match the names ScannerTypeFragment reads, including "aadhar_number"
            // as it is spelled.
            bundle.putString("aadhar_number", aadhaarNumber);
            bundle.putString("mobile", mobileNumber);
            bundle.putString("bank_id", AepsMainFragment.selectedBankId);
            bundle.putString("transaction_type", form.bankNameText);
            bundle.putString("IMEINo", form.imeiNumber);
            bundle.putString("latitude", form.latitude);
            bundle.putString("longitude", form.longitude);
            bundle.putString("amount", amount);
            bundle.putString("Remark", remark);

            scannerFragment.setArguments(bundle);
            form.listener.onFragmentAttached(scannerFragment);

            // Clearing comes last because the values above are read from these inputs.
            AppUtils.clearInputs((ViewGroup) view);
        }

    }
}
