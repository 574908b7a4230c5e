/*
 * Reloads the report fragment's data whenever the watched text changes. Each change either shows a
 * toast when a date field is blank, or swaps the error and list views for the shimmer placeholder
 * and calls loadReport.
 */
package app.bbps.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class AmountWatcher implements TextWatcher {

    public final AepsReportFragment screen;

    public AmountWatcher(AepsReportFragment reportFragment) {
        this.screen = reportFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check runs on every character typed, so the toast repeats for each edit while either
        // date field is empty.
        if (ViewUtils.isTextEmpty(screen.fromDateField) || ViewUtils.isTextEmpty(screen.toDateField))
            Toast.makeText(screen.context,"Fill all fields.", Toast.LENGTH_SHORT).show();
        else {
            // The error view and the list are hidden before the shimmer is shown, so only the
            // placeholder is visible while loadReport runs.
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
