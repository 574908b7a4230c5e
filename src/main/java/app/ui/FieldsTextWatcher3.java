/*
 * Reloads the DthReportFragment report on every text change, once both date fields hold text.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsTextWatcher3 implements TextWatcher {
    public final DthReportFragment owner;

    public FieldsTextWatcher3(DthReportFragment dthReportFragment) {
        this.owner = dthReportFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // This check runs on every keystroke. While either date is empty, each change shows
        // another toast and nothing loads.
        if (ViewUtils.isTextEmpty(this.owner.fromDate) || ViewUtils.isTextEmpty(this.owner.toDate)) {
            Toast.makeText(this.owner.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The error view and the list are hidden and the shimmer is started before loadReport, so
        // the placeholder shows while the request runs.
        this.owner.errorLayout.setVisibility(View.GONE);
        this.owner.reportList.setVisibility(View.GONE);
        this.owner.shimmerLayout.setVisibility(View.VISIBLE);
        this.owner.shimmerLayout.startShimmer();
        this.owner.loadReport();
    }
}
