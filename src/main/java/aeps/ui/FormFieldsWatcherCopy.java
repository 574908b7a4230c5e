/*
 * Triggers AepsReportFragment's report fetch on text changes. It works from the checked chip's
 * status id and the two dates reformatted by AppUtils.formatDateSlashed, and only when both date
 * fields are non-empty. It shows a "Fill all fields." toast when either date is blank.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

import app.common.AppUtils;

public class FormFieldsWatcherCopy implements TextWatcher {
    public final AepsReportFragment formFragment;

    public FormFieldsWatcherCopy(AepsReportFragment formFragment) {
        this.formFragment = formFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Evaluated on each text change, so each keystroke made while both dates are present leads
        // to a separate fetchReport request.
        if (!ViewUtils.isTextEmpty(formFragment.fromDateInput) && !ViewUtils.isTextEmpty(formFragment.toDateInput)) {
            formFragment.fetchReport(formFragment.chipToStatusId(formFragment.chipGroup.getCheckedChipId()),
                    AppUtils.formatDateSlashed(formFragment.fromDateInput.getText().toString().trim()),
                    AppUtils.formatDateSlashed(formFragment.toDateInput.getText().toString().trim()));
        } else {
            // A short toast appears for every change made while either date is still empty.
            Toast.makeText(formFragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void afterTextChanged(Editable s) {
    }
}
