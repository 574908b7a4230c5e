/*
 * Refreshes the report on AepsReportFragment as text changes in a watched field. Whenever both the
 * from and to dates hold text, it calls fetchReport with the status id mapped from the checked
 * chip and both dates passed through AppUtils.formatDateSlashed. Otherwise it shows a toast.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

import app.common.AppUtils;

public class FormFieldsWatcher implements TextWatcher {
    public final AepsReportFragment formFragment;

    public FormFieldsWatcher(AepsReportFragment formFragment) {
        this.formFragment = formFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every character change, so each edit made while both dates are filled starts a
        // new fetchReport call.
        if (!ViewUtils.isTextEmpty(formFragment.fromDateInput) && !ViewUtils.isTextEmpty(formFragment.toDateInput)) {
            formFragment.fetchReport(formFragment.chipToStatusId(formFragment.chipGroup.getCheckedChipId()),
                    AppUtils.formatDateSlashed(formFragment.fromDateInput.getText().toString().trim()),
                    AppUtils.formatDateSlashed(formFragment.toDateInput.getText().toString().trim()));
        } else {
            // Also fires when a date is cleared character by character, once per keystroke until
            // the field is empty.
            Toast.makeText(formFragment.context,"Fill all fields.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void afterTextChanged(Editable s) {
    }
}
