/*
 * Text watcher for the report's two date fields. On every text change, if both fields hold text,
 * it hides the error layout and the list, starts the shimmer and calls fetchReport. Otherwise it
 * shows a short toast. Each edit that leaves both fields filled sends a new request.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FillFieldsWatcher implements TextWatcher {
    public final AepsReportFragment form;

    public FillFieldsWatcher(AepsReportFragment form) {
        this.form = form;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!ViewUtils.isTextEmpty(form.fromDateField) && !ViewUtils.isTextEmpty(form.toDateField)) {
            form.errorLayout.setVisibility(View.GONE);
            form.recyclerView.setVisibility(View.GONE);
            // The shimmer is shown before fetchReport runs.
            form.shimmerLayout.setVisibility(View.VISIBLE);
            form.shimmerLayout.startShimmer();
            form.fetchReport();
        } else {
            Toast.makeText(form.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
