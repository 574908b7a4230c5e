/*
 * Watches the withdraw report date inputs. On each text change, if both the from and to dates have
 * text, the error layout and list are hidden, the shimmer is shown and started, and loadReport is
 * called. If either date is empty, a toast asks the user to fill the fields.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FieldsFilledDotWatcher implements TextWatcher {

    public final WithdrawReportFragment fragment;

    public FieldsFilledDotWatcher(WithdrawReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every character typed, so a report load is started for each change while
        // both fields are filled.
        if (ViewUtils.isTextEmpty(fragment.fromDateInput) || ViewUtils.isTextEmpty(fragment.toDateInput)) {
            Toast.makeText(fragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        } else {
            fragment.errorLayout.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
            // Called after the shimmer starts, so loadReport's reply handling can rely on the
            // placeholder being visible.
            fragment.loadReport();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
