/*
 * Reloads the report whenever watched text changes and both date fields are filled, swapping the
 * list and error views for a running shimmer first.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

public class FieldsTextWatcher implements TextWatcher {
    public final MobileReportFragment host;

    public FieldsTextWatcher(MobileReportFragment host) {
        this.host = host;
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // This runs on every change, so each edit made while both dates are set starts a new
        // fetchReport; if either date is empty, a short toast asks to fill all fields instead.
        if (!host.fromDate.getText().toString().isEmpty() &&
                !host.toDate.getText().toString().isEmpty()) {
            host.errorLayout.setVisibility(View.GONE);
            host.recyclerView.setVisibility(View.GONE);
            host.shimmerLayout.setVisibility(View.VISIBLE);
            host.shimmerLayout.startShimmer();
            host.fetchReport();
        } else {
            Toast.makeText(host.context, "Fill all fields",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
