/*
 * Reloads the deposit report whenever a watched field changes and both date inputs have text. It
 * first swaps the list and error panel for a running shimmer, then calls loadReport; otherwise it
 * shows a fill-all-fields toast.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class RequiredFieldsWatcher implements TextWatcher {
    public final DepositReportFragment host;

    public RequiredFieldsWatcher(DepositReportFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both dates are checked regardless of which field changed, so emptying either one shows
        // the toast.
        if(ViewUtils.isTextEmpty(host.fromDateInput) || ViewUtils.isTextEmpty(host.toDateInput)){
            Toast.makeText(host.context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            host.errorLayout.setVisibility(View.GONE);
            host.reportList.setVisibility(View.GONE);
            host.shimmerLayout.setVisibility(View.VISIBLE);
            host.shimmerLayout.startShimmer();
            host.loadReport();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
