/*
 * Handles the reply to a beneficiary lookup made for a TransferMoreFragment. On a successful reply
 * it picks the beneficiary whose id matches fragment.beneficiaryId, stores it on the fragment,
 * shows a progress message and starts the registration check. When no beneficiary matches, when
 * the reply is blank, or when it carries an error message, it shows an error dialog and finishes
 * the host activity. Network errors hide the progress views first, then do the same. The
 * fragment's beneficiaryId must be set before the reply arrives, because the match reads it.
 */
package app.dmt.ui;

import android.util.Log;
import android.view.View;

import app.dmt.model.Beneficiary;
import app.dmt.network.ResponseParser;
import app.dmt.network.StatusListener;
import app.dmt.network.UiUtils;

import java.util.ArrayList;

public class BeneficiaryFetchCallback implements StatusListener {
    public final TransferMoreFragment fragment;

    public BeneficiaryFetchCallback(TransferMoreFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.e(fragment.tag, "Beneficiary onSuccess: " + response);
            if (response != null){
                if(!response.trim().isEmpty()){
                    if (ResponseParser.isSuccess(response)) {
                        ArrayList<Beneficiary> beneficiaries = ResponseParser.parseBeneficiaries(response);

                        // The scan stops at the first entry whose id equals beneficiaryId, so a
                        // later entry with the same id is never picked.
                        if (beneficiaries.size() > 0) {
                            for (int i = 0; i < beneficiaries.size(); i++) {
                                if (beneficiaries.get(i).id.equals(fragment.beneficiaryId)){
                                    fragment.beneficiary = beneficiaries.get(i);
                                    break;
                                }
                            }

                            // A null beneficiary here means no entry matched, and that is handled
                            // as a failed fetch.
                            if (fragment.beneficiary != null){
                                fragment.progressText.setText("Checking whether you are already " +
                                        "registered with us...");
                                // The progress views are made visible before the check starts, so
                                // the user sees that it is running.
                                fragment.progressText.setVisibility(View.VISIBLE);
                                fragment.progressBar.setVisibility(View.VISIBLE);

                                TransferMoreFragment.checkRegistered(fragment);
                            } else {
                                UiUtils.showStatusDialog(fragment.context, "Error",
                                        "Failed to fetch Beneficiary Details",
                                        0);

                                // Finishing the activity ends the whole transfer screen, not only
                                // this fragment. The dialog is requested first with the fragment's
                                // context.
                                fragment.getActivity().finish();
                            }
                        }
                    } else {
                        // A non-success reply without an error message shows nothing and leaves
                        // the activity open.
                        String errorMessage = ResponseParser.getErrorMessage(response);
                        if (errorMessage != null) {
                            UiUtils.showStatusDialog(fragment.context, "Error", errorMessage, 0);
                            fragment.getActivity().finish();
                        }
                    }
                }else {
                    // A body that is empty or only whitespace counts as no data.
                    UiUtils.showStatusDialog(fragment.context, "Error", "No Data Found", 0);
                    fragment.getActivity().finish();
                }
            }
        } catch (Exception e) {
            // Any exception while parsing the reply or updating views is printed, and handling
            // stops there.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // The progress views are hidden even when error is null and no dialog follows.
        fragment.progressBar.setVisibility(View.GONE);
        fragment.progressText.setVisibility(View.GONE);
        if (error != null) {
            UiUtils.showStatusDialog(fragment.context, "Error", error, 0);
            fragment.getActivity().finish();
        }
    }
}
