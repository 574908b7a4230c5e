/*
 * Watches a field on the report fragment and starts a new report load on every text change. The
 * load starts only when both the from and to date fields hold text; otherwise a short toast asks
 * for all fields.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsWatcher implements TextWatcher {

    public final AepsReportFragment screen;

    public FieldsWatcher(AepsReportFragment reportFragment) {
        this.screen = reportFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ViewUtils.isTextEmpty(screen.fromDateField) || ViewUtils.isTextEmpty(screen.toDateField)) {
            Toast.makeText(screen.context, "Fill all fields", Toast.LENGTH_SHORT).show();
        } else {
            // Clearing the error and list views first means the shimmer is the only visible
            // content until loadReport fills the list.
            screen.errorLayout.setVisibility(View.GONE);
            screen.reportRecycler.setVisibility(View.GONE);
            screen.shimmerLayout.setVisibility(View.VISIBLE);
            screen.shimmerLayout.startShimmer();
            screen.loadReport();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
