/*
 * Runs the support-report search again on each text change, as long as both date fields hold text;
 * otherwise it shows a short toast.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class TransferFormTextWatcher implements TextWatcher {
    public final AepsSupportFragment transferFragment;

    public TransferFormTextWatcher(AepsSupportFragment fragment){
        this.transferFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!ViewUtils.isTextEmpty(transferFragment.fromDateField) && !ViewUtils.isTextEmpty(transferFragment.toDateField)) {

            // The static flag is reset before the call, so no search started by typing forces a
            // reload.
            AepsSupportFragment.forceReload = false;
            transferFragment.searchSupportReports(AepsSupportFragment.forceReload,
                    ViewUtils.getTrimmedText(transferFragment.searchView),
                    ViewUtils.getEncodedText(transferFragment.fromDateField),
                    ViewUtils.getEncodedText(transferFragment.toDateField),
                    transferFragment.getStatusForChip(transferFragment.filterChipGroup.getCheckedChipId()));
        }
        else {
            // This toast appears on every keystroke while either date field is blank, and it uses
            // the fragment's static application context.
            Toast.makeText(AepsSupportFragment.appContext, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
