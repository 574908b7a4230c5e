/*
 * Reloads the deposit report whenever watched text changes and both date fields hold text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsFilledWatcher2 implements TextWatcher {

    public final DepositReportFragment fragment;

    public FieldsFilledWatcher2(DepositReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // With both dates present, the error layout and the list are hidden and the shimmer is
        // started before loadReport, so the placeholder shows during the request. If either date
        // is empty, only a toast is shown and nothing is loaded.
        if (!ViewUtils.isTextEmpty(fragment.fromDateInput) && !ViewUtils.isTextEmpty(fragment.toDateInput)) {
            fragment.errorLayout.setVisibility(View.GONE);
            fragment.reportList.setVisibility(View.GONE);
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
            fragment.loadReport();
        } else {
            Toast.makeText(fragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
