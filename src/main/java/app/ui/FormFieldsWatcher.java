/*
 * Watches AepsReportFragment's fields. When both dates are filled, it hides the error view and the
 * list, starts the shimmer placeholder and calls fetchReport. When either date is empty, it shows
 * a toast instead.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FormFieldsWatcher implements TextWatcher {
    public final AepsReportFragment owner;
    public FormFieldsWatcher(AepsReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if ( ViewUtils.isTextEmpty(owner.fromDateField) ||  ViewUtils.isTextEmpty(owner.toDateField)) {
            Toast.makeText(owner.context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            // The list and error view are hidden and the shimmer is started before fetchReport is
            // called.
            owner.errorLayout.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.GONE);
            owner.shimmerLayout.setVisibility(View.VISIBLE);
            owner.shimmerLayout.startShimmer();
            owner.fetchReport();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
