/*
 * On every edit of a watched field in SupportReportFragment, it checks both date fields. If either
 * is empty, it shows a toast. Otherwise it reruns the support report search with the search text,
 * both dates and the status of the checked chip.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FilterFormWatcher implements TextWatcher {
    public final SupportReportFragment owner;
    public FilterFormWatcher(SupportReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check runs on each character change, so every keystroke made while both dates are
        // filled starts a new search.
        if ( ViewUtils.isTextEmpty(owner.etfromDate) ||  ViewUtils.isTextEmpty(owner.ettoDate)) {
            Toast.makeText(SupportReportFragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        } else {
            // The static flag is set to FALSE just before it is passed, so this path always
            // searches with false.
            SupportReportFragment.isFirstPage = Boolean.FALSE;
            owner.searchUserSupportReports(SupportReportFragment.isFirstPage, ViewUtils.getTrimmedText(owner.editTextSearch),
                    ViewUtils.getTrimmedText(owner.etfromDate), ViewUtils.getTrimmedText(owner.ettoDate),
                    owner.statusForChip(owner.chipGroupServiceFilter.getCheckedChipId()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
