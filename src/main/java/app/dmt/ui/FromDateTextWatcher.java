/*
 * Text watcher that reruns SupportReportsFragment's report search on every edit of a date field.
 * The search runs only when both date fields are filled; otherwise a toast is shown. Each search
 * uses the search text, both dates converted with UiUtils.toDashedUsDate, and the checked chip
 * mapped through toStatusCode.
 */
package app.dmt.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

import app.dmt.network.UiUtils;

/**
 * Re-runs the report search whenever the watched date field changes
 */
public class FromDateTextWatcher implements TextWatcher {
    public final SupportReportsFragment fragment;

    public FromDateTextWatcher(SupportReportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ViewUtils.isTextEmpty(fragment.mEtxtFromDate) && !ViewUtils.isTextEmpty(fragment.mEtxtToDate)) {
            // This chained assignment sets both the static field and the local to false, so any
            // other reader of SupportReportsFragment.isPending also sees a non-pending search.
            Boolean isPending = SupportReportsFragment.isPending = Boolean.FALSE;
            fragment.searchReports(isPending, ViewUtils.getTrimmedText(fragment.mTxtAEPSSearchView)
                    , UiUtils.toDashedUsDate(fragment.mEtxtFromDate.getText().toString().trim())
                    , UiUtils.toDashedUsDate(fragment.mEtxtToDate.getText().toString().trim())
                    , fragment.toStatusCode(fragment.chipGroup.getCheckedChipId())
            );
        } else {
            Toast.makeText(SupportReportsFragment.appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
