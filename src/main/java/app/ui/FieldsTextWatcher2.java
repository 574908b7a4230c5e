/*
 * Reruns the owner's support report search on every text change, but only while both date fields
 * hold text. Otherwise it shows a "Fill all fields." toast. The search gets the trimmed search
 * text, both dates encoded, and the status mapped from the checked filter chip.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsTextWatcher2 implements TextWatcher {
    public final AepsSupportFragment owner;

    public FieldsTextWatcher2(AepsSupportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ViewUtils.isTextEmpty(owner.fromDateField) && !ViewUtils.isTextEmpty(owner.toDateField)) {
            // forceReload is static on the owner class, so clearing it here affects every
            // instance. This path always passes false to the search.
            AepsSupportFragment.forceReload = false;
            owner.searchSupportReports(
                    AepsSupportFragment.forceReload,
                    ViewUtils.getTrimmedText(owner.searchView),
                    ViewUtils.getEncodedText(owner.fromDateField),
                    ViewUtils.getEncodedText(owner.toDateField),
                    owner.getStatusForChip(owner.filterChipGroup.getCheckedChipId())
            );
        } else {
            // The toast uses the owner class's static appContext rather than a per-instance
            // context.
            Toast.makeText(AepsSupportFragment.appContext,"Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
