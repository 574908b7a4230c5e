/*
 * Runs on every text change in the field it watches and either warns that a date is missing or
 * restarts the transaction report load. A restart hides the error and list views, shows and starts
 * the shimmer placeholder, and then calls fetchReport on the same fragment.
 */
package app.dmt.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class AmountFieldWatcher implements TextWatcher {
    public final TransactionReportFragment fragment;

    public AmountFieldWatcher(TransactionReportFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both date inputs must hold text. Otherwise only a short toast shows and no request is
        // made, so each further keystroke with a blank date shows the toast again.
        if (ViewUtils.isTextEmpty(fragment.fromDateInput) || ViewUtils.isTextEmpty(fragment.toDateInput)) {
            Toast.makeText(fragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        } else {
            fragment.errorLayout.setVisibility(View.GONE);
            fragment.reportList.setVisibility(View.GONE);
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
            fragment.fetchReport();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
