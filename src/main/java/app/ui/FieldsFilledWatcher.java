/*
 * Reloads the withdraw report whenever either date input changes and both are non-empty. It first
 * hides the error view and list and starts the shimmer; otherwise it shows a "Fill all fields"
 * toast. It behaves the same as FieldsFilledDotWatcher apart from the toast's trailing period.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsFilledWatcher implements TextWatcher {

    public final WithdrawReportFragment fragment;

    public FieldsFilledWatcher(WithdrawReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked in onTextChanged, so the toast also appears while a field is being erased down
        // to empty.
        if (ViewUtils.isTextEmpty(fragment.fromDateInput) || ViewUtils.isTextEmpty(fragment.toDateInput)) {
            Toast.makeText(fragment.context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            fragment.errorLayout.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
            // A load is started on every qualifying keystroke, with no debounce.
            fragment.loadReport();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
