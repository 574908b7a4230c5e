package app.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

import in.evletix.activity.LedgerReportScreen;

/**
 * Reloads the ledger on each change of a date once both date fields are filled.
 */
public class LedgerFilterTextWatcher implements TextWatcher {
    public final LedgerReportScreen host;

    public LedgerFilterTextWatcher(LedgerReportScreen host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ViewUtils.isTextEmpty(host.fromDateInput) || ViewUtils.isTextEmpty(host.toDateInput)) {
            Toast.makeText(host.context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            host.errorLayout.setVisibility(View.GONE);
            host.recyclerView.setVisibility(View.GONE);
            host.shimmerLayout.setVisibility(View.VISIBLE);
            host.shimmerLayout.startShimmer();
            LedgerReportScreen.fetchReports(host);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
