/*
 * Text watcher with the same behaviour as AepsFilterWatcher. On each edit it checks that both of
 * the fragment's date fields hold text. It then reruns the complaint search with the trimmed
 * search text, both dates passed through formatDateDashed, and the status mapped from the checked
 * chip. Otherwise it shows a toast.
 */
package aeps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

import app.common.AppUtils;

public class AepsFilterWatcherAlt implements TextWatcher {
    public final AepsSupportFragment fragment;

    public AepsFilterWatcherAlt(AepsSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!ViewUtils.isTextEmpty(fragment.fromDate) && !ViewUtils.isTextEmpty(fragment.toDate)) {
            // Resetting the static search flag affects every fragment instance, and
            // fetchComplaints then receives that reset value.
            AepsSupportFragment.searchFlag = false;
            fragment.fetchComplaints(
                    AepsSupportFragment.searchFlag,
                    ViewUtils.getTrimmedText(fragment.searchView),
                    AppUtils.formatDateDashed(fragment.fromDate.getText().toString().trim()),
                    AppUtils.formatDateDashed(fragment.toDate.getText().toString().trim()),
                    fragment.mapChipToStatus(fragment.filterChips.getCheckedChipId())
            );
        } else {
            // With no date, nothing is fetched and only a short toast shows, through the fragment
            // class's static appContext.
            Toast.makeText(AepsSupportFragment.appContext, "Fill all fields.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
