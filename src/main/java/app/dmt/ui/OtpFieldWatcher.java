/*
 * Restarts the transaction report load on each text change in the field it watches, or shows a
 * toast when a date is missing. A restart hides the error and list views, starts the shimmer
 * placeholder and calls the fragment's fetchReport.
 */
package app.dmt.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class OtpFieldWatcher implements TextWatcher {
    public final TransactionReportFragment fragment;

    public OtpFieldWatcher(TransactionReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Either empty date input blocks the fetch, so repeated typing with a blank date keeps
            // showing the toast and makes no request.
            if (ViewUtils.isTextEmpty(fragment.fromDateInput) || ViewUtils.isTextEmpty(fragment.toDateInput)) {
                Toast.makeText(fragment.context, "Fill all fields", Toast.LENGTH_SHORT).show();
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
