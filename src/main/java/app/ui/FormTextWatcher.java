package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import app.helpers.ViewUtils;

/**
 * This listener class handles changes in the text input fields of the DTH Support form.
 * If both date fields are filled, it calls the searchSupportReports() method of the DthSupportFragment
 * to fetch reports based on the user's input. Otherwise it displays a toast message.
 */
public class FormTextWatcher implements TextWatcher {
    public final DthSupportFragment fragment;

    public FormTextWatcher(DthSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Both date fields must be non-blank before reports are fetched; the search text and
        // status chip are optional.
        if (!ViewUtils.isTextEmpty(fragment.fromDateField) && !ViewUtils.isTextEmpty(fragment.toDateField)) {
            // This static flag is shared by every instance of DthSupportFragment and is reset on
            // each edit before being passed in.
            DthSupportFragment.forceReload = Boolean.FALSE;
            fragment.searchSupportReports(DthSupportFragment.forceReload, ViewUtils.getTrimmedText(fragment.searchView), ViewUtils.getTrimmedText(fragment.fromDateField),
                    ViewUtils.getTrimmedText(fragment.toDateField), fragment.getStatusForChip(fragment.filterChipGroup.getCheckedChipId()));
        } else {
            // A toast appears on every keystroke while either date is blank, including while the
            // user is still filling in the first date.
            Toast.makeText(DthSupportFragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }
}
