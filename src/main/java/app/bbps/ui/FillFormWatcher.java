/*
 * Triggers parent.fetchComplaints after every text change, as long as neither date field is empty;
 * an empty field produces a toast instead.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

import app.util.UiUtils;

public class FillFormWatcher implements TextWatcher {

    public final AepsSupportFragment parent;

    public FillFormWatcher(AepsSupportFragment parent) {
        this.parent = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!ViewUtils.isTextEmpty(parent.fromDateView) && !ViewUtils.isTextEmpty(parent.toDateView)) {
            // Sets the static refreshFlag to FALSE and passes that same value on as the refresh
            // argument.
            Boolean refreshFlag = AepsSupportFragment.refreshFlag = Boolean.FALSE;
            String poId = ViewUtils.getTrimmedText(parent.searchView);
            String fromDate = UiUtils.formatDateDashed(parent.fromDateView.getText().toString().trim());
            String toDate = UiUtils.formatDateDashed(parent.toDateView.getText().toString().trim());
            // Both dates go through formatDateDashed, and the checked chip is turned into a status
            // by mapChipToStatus.
            parent.fetchComplaints(refreshFlag,poId, fromDate, toDate, parent.mapChipToStatus(parent.chipGroup.getCheckedChipId()));
        } else {
            Toast.makeText(AepsSupportFragment.appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
