/*
 * Runs the support report search again on every text change in the watched field, as long as both
 * date fields are filled. It reads the trimmed search text, both dates and the status for the
 * checked filter chip from the fragment, and passes them to searchSupportReports.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FormTextWatcher2 implements TextWatcher {
    public final DthSupportFragment fragment;

    public FormTextWatcher2(DthSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If either date is empty, a short toast appears on each keystroke and no search runs.
        if(ViewUtils.isTextEmpty(fragment.fromDateField) || ViewUtils.isTextEmpty(fragment.toDateField)){
            Toast.makeText(DthSupportFragment.context, "Fill all fields.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The shared static forceReload flag is cleared before each search that typing triggers.
        DthSupportFragment.forceReload = false;
        // The first argument is always false on this path, and every text argument is trimmed
        // before it is passed.
        fragment.searchSupportReports(
                false,
                ViewUtils.getTrimmedText(fragment.searchView),
                ViewUtils.getTrimmedText(fragment.fromDateField),
                ViewUtils.getTrimmedText(fragment.toDateField),
                fragment.getStatusForChip(fragment.filterChipGroup.getCheckedChipId())
        );
    }
    @Override public void afterTextChanged(Editable s) {}
}
