/*
 * Handles the reply to the beneficiary-list request sent by
 * SenderDashboardFragment.fetchBeneficiaries and switches the dashboard between its loading
 * shimmer, the list and the error placeholder. Each reply first empties both lists and refreshes
 * any existing adapter, so stale rows do not stay visible. A successful reply with entries builds
 * a new BeneficiaryAdapter over the cached copy. A successful reply with no entries, or a blank
 * body, shows the "No Data Found" placeholder. A failed reply or a network error shows the warning
 * placeholder and, when a message exists, an error dialog.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.resources.DrawableRes;
import app.dmt.resources.StringResources;
import app.ui.adapter.BeneficiaryAdapter;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

public class BeneficiaryListCallback implements StatusListener {
    public final SenderDashboardFragment fragment;

    public BeneficiaryListCallback(SenderDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Both lists are cleared before parsing, and the adapter is notified right away
            // because it is built over cachedBeneficiaries, which this clear just emptied.
            this.fragment.beneficiaries.clear();
            this.fragment.cachedBeneficiaries.clear();
            if (this.fragment.beneficiaryAdapter != null) {
                this.fragment.beneficiaryAdapter.notifyDataSetChanged();
            }
            Log.e(this.fragment.tag, "Beneficiary onSuccess: " + response);
            if (response != null) {
                if (!response.trim().isEmpty()) {
                    if (ResponseParser.isSuccess(response)) {
                        // The parsed list replaces the fragment's beneficiaries object, while
                        // cachedBeneficiaries keeps its identity and is refilled from it.
                        this.fragment.beneficiaries = ResponseParser.parseBeneficiaries(response);
                        if (this.fragment.beneficiaries.size() > 0) {
                            this.fragment.cachedBeneficiaries.addAll(this.fragment.beneficiaries);
                            // A new adapter is created on each non-empty reply instead of reusing
                            // the old one, and it carries the channel, mobile number, balance and
                            // listener that the rows need.
                            this.fragment.beneficiaryAdapter = new BeneficiaryAdapter(this.fragment.context,  this.fragment.cachedBeneficiaries, this.fragment.channel, this.fragment.mobileNo, this.fragment.availBalance, this.fragment.listener);
                            this.fragment.beneficiaryView.setAdapter(this.fragment.beneficiaryAdapter);
                            // The views are switched only while the shimmer is running; if it has
                            // already stopped, the list keeps whatever visibility it had.
                            if (this.fragment.shimmerLayout.isShimmerStarted()) {
                                this.fragment.shimmerLayout.stopShimmer();
                                this.fragment.shimmerLayout.setVisibility(View.GONE);
                                this.fragment.errorLayout.setVisibility(View.GONE);
                                this.fragment.beneficiaryView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The error layout is shown here whatever the shimmer state, unlike
                            // the failed-reply branch below.
                            this.fragment.errorLayout.setVisibility(View.VISIBLE);
                            SenderDashboardFragment.showPlaceholder(this.fragment, this.fragment.context.getResources().getDrawable(DrawableRes.ic_no_data), "No Data Found", this.fragment.context.getResources().getString(StringResources.no_data));
                            if (this.fragment.shimmerLayout.isShimmerStarted()) {
                                this.fragment.shimmerLayout.stopShimmer();
                                this.fragment.shimmerLayout.setVisibility(View.GONE);
                                this.fragment.beneficiaryView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        String errorMessage = ResponseParser.getErrorMessage(response);
                        // The placeholder is filled only while the shimmer runs, but the dialog
                        // below appears whenever the parser returns a message.
                        if (this.fragment.shimmerLayout.isShimmerStarted()) {
                            this.fragment.shimmerLayout.stopShimmer();
                            this.fragment.shimmerLayout.setVisibility(View.GONE);
                            this.fragment.beneficiaryView.setVisibility(View.GONE);
                            this.fragment.errorLayout.setVisibility(View.VISIBLE);
                            SenderDashboardFragment.showPlaceholder(this.fragment, this.fragment.context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", errorMessage);
                        }
                        if (errorMessage != null) {
                            UiUtils.showStatusDialog(this.fragment.context, "Error", errorMessage, 0);
                        }
                    }
                    // Returning here means the empty-body handling below runs only for a blank or
                    // whitespace-only response; a null response skips both and leaves the views as
                    // they were.
                    return;
                }
                this.fragment.errorLayout.setVisibility(View.VISIBLE);
                SenderDashboardFragment.showPlaceholder(this.fragment, this.fragment.context.getResources().getDrawable(DrawableRes.ic_no_data), "No Data Found", this.fragment.context.getResources().getString(StringResources.no_data));
                if (this.fragment.shimmerLayout.isShimmerStarted()) {
                    this.fragment.shimmerLayout.stopShimmer();
                    this.fragment.shimmerLayout.setVisibility(View.GONE);
                    this.fragment.beneficiaryView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Passing null makes onError show the warning placeholder without a dialog.
            onError(null);
        }
    }

    @Override
    public void onError(String message) {
        if (this.fragment.shimmerLayout.isShimmerStarted()) {
            this.fragment.shimmerLayout.stopShimmer();
            this.fragment.shimmerLayout.setVisibility(View.GONE);
            this.fragment.beneficiaryView.setVisibility(View.GONE);
            this.fragment.errorLayout.setVisibility(View.VISIBLE);
            SenderDashboardFragment.showPlaceholder(this.fragment, this.fragment.context.getResources().getDrawable(DrawableRes.ic_warning), "Error Occurred", message);
        }
        if (message != null) {
            UiUtils.showStatusDialog(this.fragment.context, "Error", message, 0);
        }
    }
}
