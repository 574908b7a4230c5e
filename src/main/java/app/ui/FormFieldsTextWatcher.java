/*
 * Starts a mobile report reload on every text change, as long as both the from and to date fields
 * have text. It hides the error panel and the list, shows and starts the shimmer, and then calls
 * fetchReport. If either date is empty, a short toast asks the user to fill all fields instead.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FormFieldsTextWatcher implements TextWatcher {

    public final MobileReportFragment fragment;

    public FormFieldsTextWatcher(MobileReportFragment mobileReportFragment) {
        this.fragment = mobileReportFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // method not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ViewUtils.isTextEmpty(fragment.fromDate) && !ViewUtils.isTextEmpty(fragment.toDate)) {
            fragment.errorLayout.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.shimmerLayout.setVisibility(View.VISIBLE);
            fragment.shimmerLayout.startShimmer();
            fragment.fetchReport();
        } else {
            Toast.makeText(fragment.context, "Fill all fields.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // method not used
    }
}
