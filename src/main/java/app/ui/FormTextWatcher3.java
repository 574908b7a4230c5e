/*
 * On each text change, reloads the DTH report when both date fields have text. It first hides the
 * error view and the list and starts the shimmer placeholder. With either date empty it only shows
 * a toast.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import app.helpers.ViewUtils;

public class FormTextWatcher3 implements TextWatcher {

    public final DthReportFragment owner;

    public FormTextWatcher3(DthReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ViewUtils.isTextEmpty(owner.fromDate)
                && !ViewUtils.isTextEmpty(owner.toDate)) {
            // Hiding both views before loadReport leaves only the shimmer visible while the report
            // loads.
            owner.errorLayout.setVisibility(View.GONE);
            owner.reportList.setVisibility(View.GONE);
            owner.shimmerLayout.setVisibility(View.VISIBLE);
            owner.shimmerLayout.startShimmer();
            owner.loadReport();
        } else {
            Toast.makeText(
                    owner.context,
                    "Fill all fields",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
